package io.agora.agorachat.utils;

import java.util.Random;

public class RandomUtils {
    private static final Random RANDOM = new Random();

    /**
     * @return a positive int, never 0
     */
    public static int randomInt() {
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * @return a numeric account, which is also the user's media uid
     */
    public static String randomStr() {
        return String.valueOf(randomInt());
    }
}
