/*
 * Picks one of eight fixed topic strings uniformly at random on each call, using a fresh Random
 * each time.
 */
package io.agora.agorachat.constants;

import java.util.Random;

public class TopicConstants {
    private static final String[] topics = {"动漫", "电影", "音乐", "追剧", "明星","八卦","世界杯","NBA"};

    public static String getRandomTopic(){
        Random random = new Random();
        return topics[random.nextInt(topics.length)];
    }
}
