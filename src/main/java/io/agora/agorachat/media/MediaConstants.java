/*
 * Placeholder class for media constants that declares no members yet.
 */
package io.agora.agorachat.media;

public class MediaConstants {

}
