/*
 * Checks email syntax and formats millisecond durations.
 */
package app.util;

/**
 * 格式化工具类
 */
public class FormatUtils {

    public static boolean isEmail(String email) {
        String regex = "^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$";
        return email.matches(regex);
    }

    /**
     * 时长规范化：1:2 -> 01:02
     */
    public static String formatDuration(long duration){
        // Zero or negative input gives an empty string. Minutes are not capped, e.g. 3,725,000 ms
        // is 3725 s, which gives "62:05".
        if(duration > 0){
            //得到总秒
            long seconds = duration / 1000;
            //得到分
            long min = seconds /60;
            //得到秒
            seconds = seconds%60;

            StringBuilder sb = new StringBuilder();
            if (min < 10){
                sb.append("0");
            }
            sb.append(min).append(":");

            if (seconds < 10){
                sb.append("0");
            }
            sb.append(seconds);
            return sb.toString();
        }
        return "";
    }
}
