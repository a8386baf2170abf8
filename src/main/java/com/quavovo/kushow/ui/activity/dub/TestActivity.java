/*
 * Screen that fills a BannerViewPager with three banners built in code when it is created. It
 * inflates the layout, finds the pager, then builds and hands over the list, with no network
 * access.
 */
package com.quavovo.kushow.ui.activity.dub;

import android.app.Activity;
import android.os.Bundle;

import com.quavovo.kushow.R;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.views.video.BannerViewPager;

import java.util.ArrayList;

public class TestActivity extends Activity {

    /**
     * Found in initViews, which must run before loadBanners because loadBanners hands its list to
     * this pager.
     */
    private BannerViewPager bannerPager;

    private ArrayList<Banner> banners;

    private String mockResponseJson = "{\"response_status\":{\"error\":\"\"},\"response_data\":[{\"id\":\"1\",\"name\":\"\\u5bf6\\u5bf6\\u5176\\u5be6\\u5f88\\u6703\\u6f14 \\u62fc\\u6f14\\u6280\\u62ff\\u8c6a\\u79ae\","
                                          + "\"image\":\"http:\\/\\/203.0.113.10:8081\\/group1\\/M00\\/00\\/0F\\/ocotcVcxt0mASTuUAADBo1mg1LA868.png\",\"link\":\"http:\\/\\/events.example"
                                          + "\\/20160401\\/?token=#TOKEN#\",\"starttime\":\"2016-05-10 18:27:00\",\"endtime\":\"2016-05-18 00:00:00\",\"enable_share\":\"1\",\"share_title\":"
                                          + "\"\\u53f0\\u5927\\u97f3\\u6a02\\u7bc0\\uff0c\\u6211\\u5011\\u4e0d\\u898b\\u4e0d\\u6563\\uff01\",\"share_content\":\"\\u60f3\\u8ddf\\u8607\\u8607"
                                          + "\\u540c\\u53f0\\u6f14\\u51fa\\u55ce\\uff1f\\u60f3\\u6210\\u70ba\\u65b0\\u751f\\u4ee3\\u5076\\u50cf\\u55ce\\uff1f4\\u670830\\u65e5\\u53f0\\u5927\\u97f3"
                                          + "\\u6a02\\u7bc0\\uff0c\\u6211\\u5011\\u4e0d\\u898b\\u4e0d\\u6563\\uff01 \",\"share_url\":\"http:\\/\\/events.example\\/20160401\\/share.php?uid=#ID"
                                          + "#&share=#SHARE_TYPE#\","
                                          + "\"share_image\":\"http:\\/\\/203.0.113.10:8081\\/group1\\/M00\\/00\\/0F\\/ocotb1cxt1aAPbjkAADBo1mg1LA407.png\",\"end\":\"0\"},{\"id\":\"2\","
                                          + "\"name\":\"hello\","
                                          + "\"image\":\"http:\\/\\/203.0.113.10:8081\\/group1\\/M00\\/00\\/0F\\/ocotcVcxt4yAO4keAADBo1mg1LA454.png\","
                                          + "\"link\":\"http:\\/\\/events.example\\/20160321\\/?token=#TOKEN#\",\"starttime\":\"2016-05-10 18:00:00\","
                                          + "\"endtime\":\"2016-05-24 00:00:00\",\"enable_share\":\"1\",\"share_title\":\"\\u53f0\\u5927\\u97f3\\u6a02\\u7bc0\\uff0c\\u6211\\u5011"
                                          + "\\u4e0d\\u898b\\u4e0d\\u6563\\uff01\",\"share_content\":\"\\u60f3\\u8ddf\\u8607\\u8607\\u540c\\u53f0\\u6f14\\u51fa\\u55ce\\uff1f\\u60f3\\u6210"
                                          + "\\u70ba\\u65b0\\u751f\\u4ee3\\u5076\\u50cf\\u55ce\\uff1f4\\u670830\\u65e5\\u53f0\\u5927\\u97f3\\u6a02\\u7bc0\\uff0c\\u6211\\u5011\\u4e0d\\u898b"
                                          + "\\u4e0d\\u6563\\uff01 \",\"share_url\":\"http:\\/\\/events.example\\/20160401\\/share.php?uid=#ID#&share=#SHARE_TYPE#\",\"share_image\":"
                                          + "\"http:\\/\\/203.0.113.10:8081\\/group1\\/M00\\/00\\/0F\\/ocotb1cxt5iAd6IAAADBo1mg1LA210.png\",\"end\":\"0\"}]}";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_test1 );
        initViews();
        loadBanners();
    }

    private void initViews() {
        bannerPager = (BannerViewPager) findViewById( R.id.view_pager );
    }

    /**
     * Creates a new list on every call, so calling again replaces the pager's banners rather than
     * adding to them. Banner ids and titles follow the loop index: 0, 1 and 2 become "banner0",
     * "banner1" and "banner2".
     */
    public void loadBanners() {
        banners = new ArrayList<>();
        // Only index 1 gets a non-empty third constructor argument; indexes 0 and 2 pass empty
        // strings there.
        for ( int i = 0; i < 3; i++ ) {
            Banner banner = null;
            switch ( i ) {
                case 0:
                    banner = new Banner(i, "banner" + i, "", "", 0);
                    banners.add( banner );
                    break;
                case 1:
                    // The host comes from the kushow.test.imageHost system property, and the given
                    // default is used when that property is unset. The fixed image path is
                    // appended to it.
                    banner = new Banner(i, "banner" + i, System.getProperty("kushow.test.imageHost", "http://www.media-host.example") + "//group1//M00//00//0F//ocotcVcxt0mASTuUAADBo1mg1LA868.png", "", 0);
                    banners.add( banner );
                    break;
                case 2:
                    banner = new Banner(i, "banner" + i, "", "", 0);
                    banners.add( banner );
                    break;
                default:
                    break;
            }

        }
        // Runs once the list is complete, so the pager receives all three banners in index order.
        bannerPager.setBanners( banners );
    }
}
