// Stand-in for the NetEase captcha SDK (not served by any registry): the settings of a captcha check (id, language, debug flag, listener).
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {

    public enum LangType {
        LANG_ZH_CN, LANG_ZH_TW, LANG_EN_US
    }

    final String captchaId;
    final LangType languageType;
    final boolean debug;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder) {
        this.captchaId = builder.captchaId;
        this.languageType = builder.languageType;
        this.debug = builder.debug;
        this.listener = builder.listener;
    }

    /**
     * Only the id, language, debug flag and listener can be set here; the SDK's Builder has more
     * settings, such as the captcha mode and timeout.
     */
    public static class Builder {

        private String captchaId;
        private LangType languageType = LangType.LANG_ZH_CN;
        private boolean debug;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType languageType) {
            this.languageType = languageType;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this);
        }
    }
}
