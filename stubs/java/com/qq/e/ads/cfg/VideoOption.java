// Stand-in for the Tencent GDT ad SDK (not served by any registry): how a video ad plays.
package com.qq.e.ads.cfg;

public class VideoOption {

    private final boolean autoPlayMuted;
    private final int autoPlayPolicy;
    private final boolean detailPageMuted;

    private VideoOption(Builder builder) {
        this.autoPlayMuted = builder.autoPlayMuted;
        this.autoPlayPolicy = builder.autoPlayPolicy;
        this.detailPageMuted = builder.detailPageMuted;
    }

    @Override
    public String toString() {
        return "VideoOption{autoPlayMuted=" + autoPlayMuted + ", autoPlayPolicy=" + autoPlayPolicy
                + ", detailPageMuted=" + detailPageMuted + "}";
    }

    /**
     * Only three settings exist here; the SDK's Builder has more, such as setEnableDetailPage and
     * setNeedProgressBar.
     */
    public static class Builder {

        private boolean autoPlayMuted;
        private int autoPlayPolicy;
        private boolean detailPageMuted;

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setDetailPageMuted(boolean detailPageMuted) {
            this.detailPageMuted = detailPageMuted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
