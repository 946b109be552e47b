/*
 * Groups fixed string values into nested holder classes, one for a reward history key and one for
 * app id, key and secret values.
 */
package cc.oasis.minor1.commonKfjsq.util;

public class Keys {

    public static class RewardKeys {

        public static final String REWARD_HISTORY_KEY = "reward_history";//红包历史

    }

    public static class AppKeys {

        public static final String APP_ID = "YOUR_APP_ID";

        public static final String APP_KEY = "YOUR_APP_KEY";

        public static final String APP_SECRET = "YOUR_APP_SECRET";

    }


}
