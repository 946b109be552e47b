/*
 * Feeds a ListView with news rows, picking one of three row layouts per item by how many thumbnail
 * URLs the item carries. getView inflates a layout and its holder the first time a row type is
 * needed, or refills the holder found on a recycled view; in both paths it fills title, date,
 * author and images through Glide, then attaches a click listener. setViewNewsTitleColor and
 * setReadNewsTitleColor share one preferences string under "key_discovery_news_read". The first
 * greys titles whose key is already in that string, and the second appends a key on click. A click
 * also opens the item URL in KfjsqWebViewActivity and sends an analytics event through
 * uploadReadEvent.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqEntity.DiscoveryNews;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryListViewAdapter extends BaseAdapter {
    /**
     * Log tag used by setViewNewsTitleColor when it prints the stored read list.
     */
    private static final String TAG = DiscoveryListViewAdapter.class.getSimpleName();
    /**
     * Row type ids returned by getItemViewType and switched on in getView; ListView requires every
     * id it receives to be at least 0 and below getViewTypeCount.
     */
    private final int NEWS_ONE = 0x00;
    private final int NEWS_TWO = 0x01;
    private final int NEWS_THREE = 0x02;
    /**
     * Counted into getViewTypeCount; getItemViewType itself only yields the three news ids.
     */
    private final int AD_TYPE = 0x03;
    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so getCount, getItem and getView see
     * whatever it holds at the moment they run.
     */
    private List<DiscoveryNews> mNewsData;
    /**
     * Passed both as the page title to the web view and as the click_position value of the
     * analytics event.
     */
    private String titleName;

    public DiscoveryListViewAdapter(Context context, List<DiscoveryNews> newsDatas,
                                    String titleName) {
        // Kept for inflating rows, Glide requests, preference access and starting the web page.
        this.mContext = context;
        this.mNewsData = newsDatas;
        this.titleName = titleName;
    }

    // Read news are stored as one string of unique keys, each followed by '#'
    private void setReadNewsTitleColor(TextView tv, String uniqueKey) {
        // Does nothing when the view or key is missing, so a click on an item without a unique key
        // neither stores nor greys anything.
        if (tv != null && uniqueKey != null) {
            String readList = PrefsUtil.getString(mContext, "key_discovery_news_read",
                    null);
            // The key is appended even if it is already present, so reading an item twice stores
            // it twice; matching is unaffected because setViewNewsTitleColor only asks whether key
            // plus '#' occurs. With no stored value yet, Java concatenation turns the null into
            // the text "null" ahead of the first key, and later contains checks still find each
            // key.
            readList += (uniqueKey + '#');
            PrefsUtil.putString(mContext, "key_discovery_news_read", readList);
            // Greys the title at once so the row looks read without waiting for the list to redraw
            // it.
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.cl999999));
        }
    }

    /**
     * Chooses the title colour from the stored read list: with "k1#k2#" stored, key "k2" finds
     * "k2#" and the title becomes cl999999, while key "k3" falls to cl333333.
     */
    private void setViewNewsTitleColor(TextView tv, String uniqueKey) {
        if (tv != null && uniqueKey != null) {
            String readList = PrefsUtil.getString(mContext, "key_discovery_news_read",
                    null);
            Logger.debug(TAG, "readList:" + readList + "key item:" + uniqueKey);
            // A null stored value means nothing has been read yet, which gives the unread colour.
            if (readList != null && readList.contains(uniqueKey + '#')) {
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.cl999999));
            } else {
                // The unread colour must be set explicitly because a recycled row may still be
                // grey from the item it showed before.
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.cl333333));
            }
        }
    }

    /**
     * Sends one "CustomizedClick" event whose three entries name the page, the list title given to
     * the constructor and the clicked news title, which may be null.
     */
    private void uploadReadEvent(String newsTitle) {
        Map<String, Object> eventMap = new HashMap<>(3);
        eventMap.put("click_page", "find");
        eventMap.put("click_position", titleName);
        eventMap.put("click_content", newsTitle);
        AnalyticsTracker.track(mContext, "CustomizedClick", eventMap);
    }

    @Override
    public int getViewTypeCount() {
        // Evaluates to 0x02 + 0x03 + 1 = 6 slots, more than the ids 0 to 2 that getItemViewType
        // produces, so every returned id stays in range.
        return NEWS_THREE + AD_TYPE + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Picks the layout by the highest thumbnail slot that is filled. TextUtils.isEmpty treats
        // both null and "" as empty. For example, an item with s and s02 set but s03 empty skips
        // the first test, passes the second and returns NEWS_TWO. An item with only s, or with no
        // thumbnails at all, returns NEWS_ONE.
        DiscoveryNews item = mNewsData.get(position);
        if (!TextUtils.isEmpty(item.getThumbnail_pic_s03())) {
            return NEWS_THREE;
        } else if (!TextUtils.isEmpty(item.getThumbnail_pic_s02())) {
            return NEWS_TWO;
        } else {
            return NEWS_ONE;
        }
    }

    @Override
    public int getCount() {
        // Row count follows the list size directly; an empty list yields no rows.
        return mNewsData.size();
    }

    @Override
    public Object getItem(int i) {
        return mNewsData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners created below can capture the item bound at this
        // position.
        final DiscoveryNews newsItem = mNewsData.get(position);
        // ListView passes a convertView only from rows of this same type, which lets the recycled
        // branch cast the tag to the matching holder class.
        final int type = getItemViewType(position);

        // A null convertView means no reusable row exists, so the layout is inflated and its child
        // views are looked up once and cached in a holder; otherwise the cached holder is
        // refilled.
        if (convertView == null) {
            switch (type) {
                case NEWS_ONE:
                    final NewsOneHolder newsOneHolder = new NewsOneHolder();
                    // Inflated without a parent, so the row root uses default layout params rather
                    // than the ListView's.
                    convertView = View.inflate(mContext, R.layout.discovery_fragment_news_one, null);
                    newsOneHolder.parent = (RelativeLayout) convertView
                            .findViewById(R.id.discovery_fragment_news_one_parent);
                    newsOneHolder.titleText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_one_title_tv);
                    newsOneHolder.thumbnailView = (ImageView) convertView
                            .findViewById(R.id.discovery_fragment_news_one_iv);
                    newsOneHolder.timeText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_one_time_tv);
                    newsOneHolder.sourceText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_one_source_tv);
                    // Colour is decided before the text is set, from the read list in preferences.
                    setViewNewsTitleColor(newsOneHolder.titleText, newsItem.getUniquekey());
                    if (newsItem.getTitle() != null) {
                        newsOneHolder.titleText.setText(newsItem.getTitle());
                    }
                    // A freshly inflated view has no old content, so null fields are simply
                    // skipped here; the recycled branch must clear them instead.
                    if (newsItem.getThumbnail_pic_s() != null) {
                        try {
                            Glide.with(mContext).load(newsItem.getThumbnail_pic_s())
                                    .into(newsOneHolder.thumbnailView);
                        } catch (Exception e) {
                        }
                    }
                    if (newsItem.getDate() != null) {
                        newsOneHolder.timeText.setText(newsItem.getDate());
                    }
                    if (newsItem.getAuthor_name() != null) {
                        newsOneHolder.sourceText.setText(newsItem.getAuthor_name());
                    }
                    // On click, the item's key is stored and its title greyed, then the URL opens
                    // in the web page activity, then the event is sent. The tracking helper call
                    // runs even when the URL or key is missing.
                    newsOneHolder.parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TutorDataInstrumented
                        public void onClick(View v) {
                            if (newsItem.getUrl() != null && newsItem.getUniquekey() != null) {
                                setReadNewsTitleColor(newsOneHolder.titleText,
                                        newsItem.getUniquekey());
                                KfjsqWebViewActivity.openWebPageSimple(mContext, titleName,
                                        newsItem.getUrl());
                                uploadReadEvent(newsItem.getTitle());
                            }
                            TutorDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // The holder stored as the tag is what the recycled branch reads back with
                    // getTag.
                    convertView.setTag(newsOneHolder);
                    break;

                case NEWS_TWO:
                    final NewsTwoHolder newsTwoHolder = new NewsTwoHolder();
                    // Two-image layout; the holder has left and right image views in place of a
                    // single thumbnail.
                    convertView = View.inflate(mContext, R.layout.discovery_fragment_news_two, null);
                    newsTwoHolder.parent = (RelativeLayout) convertView
                            .findViewById(R.id.discovery_fragment_news_two_parent);
                    newsTwoHolder.titleText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_two_title_tv);
                    newsTwoHolder.leftImageView = (ImageView) convertView
                            .findViewById(R.id.discovery_fragment_news_two_left_iv);
                    newsTwoHolder.rightImageView = (ImageView) convertView
                            .findViewById(R.id.discovery_fragment_news_two_right_iv);
                    newsTwoHolder.timeText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_two_time_tv);
                    newsTwoHolder.sourceText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_two_resource_tv);
                    setViewNewsTitleColor(newsTwoHolder.titleText, newsItem.getUniquekey());
                    if (newsItem.getTitle() != null) {
                        newsTwoHolder.titleText.setText(newsItem.getTitle());
                    }
                    if (newsItem.getDate() != null) {
                        newsTwoHolder.timeText.setText(newsItem.getDate());
                    }
                    if (newsItem.getAuthor_name() != null) {
                        newsTwoHolder.sourceText.setText(newsItem.getAuthor_name());
                    }
                    // Images load only when both the first and second URLs are non-null.
                    // getItemViewType chose this type from s02 alone, so a row with s02 but a null
                    // s stays without pictures.
                    if (newsItem.getThumbnail_pic_s() != null
                            && newsItem.getThumbnail_pic_s02() != null) {
                        try {
                            Glide.with(mContext).load(newsItem.getThumbnail_pic_s())
                                    .into(newsTwoHolder.leftImageView);
                            Glide.with(mContext).load(newsItem.getThumbnail_pic_s02())
                                    .into(newsTwoHolder.rightImageView);
                        } catch (Exception e) {
                        }
                    }
                    // Same click sequence as the single-image row, bound to this holder's title
                    // view.
                    newsTwoHolder.parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TutorDataInstrumented
                        public void onClick(View v) {
                            if (newsItem.getUrl() != null && newsItem.getUniquekey() != null) {
                                setReadNewsTitleColor(newsTwoHolder.titleText,
                                        newsItem.getUniquekey());
                                KfjsqWebViewActivity.openWebPageSimple(mContext, titleName,
                                        newsItem.getUrl());
                                uploadReadEvent(newsItem.getTitle());
                            }
                            TutorDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // Stores the holder so a later recycle of this view finds its cached children.
                    convertView.setTag(newsTwoHolder);
                    break;

                case NEWS_THREE:
                    final NewsThreeHolder newsThreeHolder = new NewsThreeHolder();
                    // Three-image layout with left, center and right image views.
                    convertView = View.inflate(mContext, R.layout.discovery_fragment_news_three,
                            null);
                    newsThreeHolder.parent = (RelativeLayout) convertView
                            .findViewById(R.id.discovery_fragment_news_three_parent);
                    newsThreeHolder.titleText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_three_title_tv);
                    newsThreeHolder.leftImageView = (ImageView) convertView
                            .findViewById(R.id.discovery_fragment_news_three_left_iv);
                    newsThreeHolder.centerImageView = (ImageView) convertView
                            .findViewById(R.id.discovery_fragment_news_three_center_iv);
                    newsThreeHolder.rightImageView = (ImageView) convertView
                            .findViewById(R.id.discovery_fragment_news_three_right_iv);
                    newsThreeHolder.timeText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_three_time_tv);
                    newsThreeHolder.sourceText = (TextView) convertView
                            .findViewById(R.id.discovery_fragment_news_three_resource_tv);
                    setViewNewsTitleColor(newsThreeHolder.titleText, newsItem.getUniquekey());
                    if (newsItem.getTitle() != null) {
                        newsThreeHolder.titleText.setText(newsItem.getTitle());
                    }
                    if (newsItem.getDate() != null) {
                        newsThreeHolder.timeText.setText(newsItem.getDate());
                    }
                    if (newsItem.getAuthor_name() != null) {
                        newsThreeHolder.sourceText.setText(newsItem.getAuthor_name());
                    }
                    // All three URLs must be non-null before any image is requested, so one
                    // missing URL leaves all three views empty.
                    if (newsItem.getThumbnail_pic_s() != null
                            && newsItem.getThumbnail_pic_s02() != null
                            && newsItem.getThumbnail_pic_s03() != null) {
                        try {
                            Glide.with(mContext).load(newsItem.getThumbnail_pic_s())
                                    .into(newsThreeHolder.leftImageView);
                            Glide.with(mContext).load(newsItem.getThumbnail_pic_s02())
                                    .into(newsThreeHolder.centerImageView);
                            Glide.with(mContext).load(newsItem.getThumbnail_pic_s03())
                                    .into(newsThreeHolder.rightImageView);
                        } catch (Exception e) {
                        }
                    }
                    // Same click sequence, greying this holder's title.
                    newsThreeHolder.parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TutorDataInstrumented
                        public void onClick(View v) {
                            if (newsItem.getUrl() != null && newsItem.getUniquekey() != null) {
                                setReadNewsTitleColor(newsThreeHolder.titleText,
                                        newsItem.getUniquekey());
                                KfjsqWebViewActivity.openWebPageSimple(mContext, titleName,
                                        newsItem.getUrl());
                                uploadReadEvent(newsItem.getTitle());
                            }
                            TutorDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // Stores the holder so the recycled branch can refill it.
                    convertView.setTag(newsThreeHolder);
                    break;
            }
        } else {
            // Recycled rows still show the previous item's text, colour, images and listener, so
            // every field is either set or cleared here.
            switch (type) {
                case NEWS_ONE:
                    final NewsOneHolder newsOneHolder = (NewsOneHolder) convertView.getTag();
                    // A view whose tag is not a holder is returned as it was, without rebinding.
                    if (newsOneHolder != null) {
                        setViewNewsTitleColor(newsOneHolder.titleText, newsItem.getUniquekey());
                        if (newsItem.getTitle() != null) {
                            newsOneHolder.titleText.setText(newsItem.getTitle());
                        } else {
                            // Empty text replaces a previous item's title when this item has none.
                            newsOneHolder.titleText.setText("");
                        }
                        if (newsItem.getThumbnail_pic_s() != null) {
                            try {
                                Glide.with(mContext).load(newsItem.getThumbnail_pic_s())
                                        .into(newsOneHolder.thumbnailView);
                            } catch (Exception e) {
                            }
                        } else {
                            // Clearing cancels any pending load for the reused view and removes
                            // the old picture, so another item's thumbnail is not shown.
                            try {
                                Glide.with(mContext).clear(newsOneHolder.thumbnailView);
                            } catch (Exception e) {
                            }
                        }
                        if (newsItem.getDate() != null) {
                            newsOneHolder.timeText.setText(newsItem.getDate());
                        } else {
                            newsOneHolder.timeText.setText("");
                        }
                        if (newsItem.getAuthor_name() != null) {
                            newsOneHolder.sourceText.setText(newsItem.getAuthor_name());
                        } else {
                            newsOneHolder.sourceText.setText("");
                        }
                        // The listener is replaced on every bind so a click opens the item now
                        // shown, not the one the view was first built for.
                        newsOneHolder.parent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @TutorDataInstrumented
                            public void onClick(View v) {
                                if (newsItem.getUrl() != null && newsItem.getUniquekey() != null) {
                                    setReadNewsTitleColor(newsOneHolder.titleText,
                                            newsItem.getUniquekey());
                                    KfjsqWebViewActivity.openWebPageSimple(mContext, titleName,
                                            newsItem.getUrl());
                                    uploadReadEvent(newsItem.getTitle());
                                }
                                TutorDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                    break;

                case NEWS_TWO:
                    // Refills the two-image holder; the cast matches because the view came from a
                    // NEWS_TWO row.
                    final NewsTwoHolder newsTwoHolder = (NewsTwoHolder) convertView.getTag();
                    if (newsTwoHolder != null) {
                        setViewNewsTitleColor(newsTwoHolder.titleText, newsItem.getUniquekey());
                        if (newsItem.getTitle() != null) {
                            newsTwoHolder.titleText.setText(newsItem.getTitle());
                        } else {
                            newsTwoHolder.titleText.setText("");
                        }
                        if (newsItem.getDate() != null) {
                            newsTwoHolder.timeText.setText(newsItem.getDate());
                        } else {
                            newsTwoHolder.timeText.setText("");
                        }
                        if (newsItem.getAuthor_name() != null) {
                            newsTwoHolder.sourceText.setText(newsItem.getAuthor_name());
                        } else {
                            newsTwoHolder.sourceText.setText("");
                        }
                        // If either URL is null, both views are cleared, even when one URL alone
                        // could have been shown.
                        if (newsItem.getThumbnail_pic_s() != null
                                && newsItem.getThumbnail_pic_s02() != null) {
                            try {
                                Glide.with(mContext).load(newsItem.getThumbnail_pic_s())
                                        .into(newsTwoHolder.leftImageView);
                                Glide.with(mContext).load(newsItem.getThumbnail_pic_s02())
                                        .into(newsTwoHolder.rightImageView);
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                Glide.with(mContext).clear(newsTwoHolder.leftImageView);
                                Glide.with(mContext).clear(newsTwoHolder.rightImageView);
                            } catch (Exception e) {
                            }
                        }
                        // Rebinds the click so it targets this position's item.
                        newsTwoHolder.parent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @TutorDataInstrumented
                            public void onClick(View v) {
                                if (newsItem.getUrl() != null && newsItem.getUniquekey() != null) {
                                    setReadNewsTitleColor(newsTwoHolder.titleText,
                                            newsItem.getUniquekey());
                                    KfjsqWebViewActivity.openWebPageSimple(mContext, titleName,
                                            newsItem.getUrl());
                                    uploadReadEvent(newsItem.getTitle());
                                }
                                TutorDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                    break;

                case NEWS_THREE:
                    // Refills the three-image holder taken from the recycled view's tag.
                    final NewsThreeHolder newsThreeHolder = (NewsThreeHolder) convertView.getTag();
                    if (newsThreeHolder != null) {
                        setViewNewsTitleColor(newsThreeHolder.titleText, newsItem.getUniquekey());
                        if (newsItem.getTitle() != null) {
                            newsThreeHolder.titleText.setText(newsItem.getTitle());
                        } else {
                            newsThreeHolder.titleText.setText("");
                        }
                        if (newsItem.getDate() != null) {
                            newsThreeHolder.timeText.setText(newsItem.getDate());
                        } else {
                            newsThreeHolder.timeText.setText("");
                        }
                        if (newsItem.getAuthor_name() != null) {
                            newsThreeHolder.sourceText.setText(newsItem.getAuthor_name());
                        } else {
                            newsThreeHolder.sourceText.setText("");
                        }
                        // All three URLs are needed to load images; otherwise all three views are
                        // cleared.
                        if (newsItem.getThumbnail_pic_s() != null
                                && newsItem.getThumbnail_pic_s02() != null
                                && newsItem.getThumbnail_pic_s03() != null) {
                            try {
                                Glide.with(mContext).load(newsItem.getThumbnail_pic_s())
                                        .into(newsThreeHolder.leftImageView);
                                Glide.with(mContext).load(newsItem.getThumbnail_pic_s02())
                                        .into(newsThreeHolder.centerImageView);
                                Glide.with(mContext).load(newsItem.getThumbnail_pic_s03())
                                        .into(newsThreeHolder.rightImageView);
                            } catch (Exception e) {
                            }
                        } else {
                            // Clearing all three views keeps pictures from the earlier item off
                            // this row.
                            try {
                                Glide.with(mContext).clear(newsThreeHolder.leftImageView);
                                Glide.with(mContext).clear(newsThreeHolder.centerImageView);
                                Glide.with(mContext).clear(newsThreeHolder.rightImageView);
                            } catch (Exception e) {
                            }
                        }
                        // The new listener captures this call's newsItem and holder.
                        newsThreeHolder.parent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @TutorDataInstrumented
                            public void onClick(View v) {
                                if (newsItem.getUrl() != null && newsItem.getUniquekey() != null) {
                                    setReadNewsTitleColor(newsThreeHolder.titleText,
                                            newsItem.getUniquekey());
                                    KfjsqWebViewActivity.openWebPageSimple(mContext, titleName,
                                            newsItem.getUrl());
                                    uploadReadEvent(newsItem.getTitle());
                                }
                                TutorDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                    break;
            }
        }
        // Returns the bound view, either newly inflated or the recycled one.
        return convertView;
    }

    /**
     * Caches the single-thumbnail row's child views so rebinding skips repeated findViewById
     * lookups.
     */
    private class NewsOneHolder {
        private RelativeLayout parent;
        private TextView titleText;
        private ImageView thumbnailView;
        private TextView timeText;
        private TextView sourceText;
    }

    /**
     * Caches the two-image row's views, filled from s and s02 into left and right.
     */
    private class NewsTwoHolder {
        private RelativeLayout parent;
        private ImageView leftImageView;
        private ImageView rightImageView;
        private TextView titleText;
        private TextView timeText;
        private TextView sourceText;
    }

    /**
     * Caches the three-image row's views, filled from s, s02 and s03 into left, center and right.
     */
    private class NewsThreeHolder {
        private RelativeLayout parent;
        private ImageView leftImageView;
        private ImageView centerImageView;
        private ImageView rightImageView;
        private TextView titleText;
        private TextView timeText;
        private TextView sourceText;
    }

    private class AdHolder {
        private LinearLayout parent;
    }
}
