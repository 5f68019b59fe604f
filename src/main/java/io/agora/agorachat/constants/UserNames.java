/*
 * Builds random display names from a surname drawn from eight fixed characters, followed by one or
 * two characters decoded from random GB2312 byte pairs.
 */
package io.agora.agorachat.constants;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class UserNames {
    public static String genName(){
        // Seeded from the clock, so calls within the same millisecond choose the same surname and
        // the same name length.
        Random random = new Random(System.currentTimeMillis());
        String[] myLast = {"赵", "钱", "孙", "李", "周", "吴", "郑", "王"};
        String lastName = myLast[random.nextInt(myLast.length)];

        return random.nextBoolean() ? lastName + getChinese() + getChinese() : lastName + getChinese();
    }

    /**
     * 生成随机中文
     */
    private static String getChinese() {
        String str = null;
        int highPos, lowPos;
        Random rander = new Random();
        // Example: nextInt(71) returning 0 gives 176 and returning 70 gives 246; lowPos likewise
        // spans 161 to 254.
        highPos = (176 + Math.abs(rander.nextInt(71)));//区码，0xA0打头，从第16区开始，即0xB0=11*16=176,16~55一级汉字，56~87二级汉字
        lowPos = 161 + Math.abs(rander.nextInt(94));//位码，0xA0打头，范围第1~94列

        byte[] bt = new byte[2];
        bt[0] = Integer.valueOf(highPos).byteValue();
        bt[1] = Integer.valueOf(lowPos).byteValue();

        try {
            str = new String(bt, "GB2312");  //转成中文
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return str;
    }


}
