/*
 * Converts smile tags of the form [smile=N] inside text into inline images or into bracketed
 * names. emojiNames maps each code from 0 to 140 to the display name that getSmileText uses. For
 * the image form, buildSmileSpan looks up a drawable resource named emoji_N. SmileTag produces the
 * tag text that replaceSmiles later parses.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;

public class SmileUtils {
    /**
     * Filled once in the static block below and afterwards only read, by getSmileText.
     */
    private static LinkedHashMap<Integer, String> emojiNames = new LinkedHashMap<>();
    
    static {
        emojiNames.put(0, "大笑");
        emojiNames.put(1, "可愛");
        emojiNames.put(2, "色");
        emojiNames.put(3, "\u5653");
        emojiNames.put(4, "親");
        emojiNames.put(5, "呆");
        emojiNames.put(6, "口水");
        emojiNames.put(7, "\u5472\u7259");
        emojiNames.put(8, "鬼臉");
        emojiNames.put(9, "害羞");
        emojiNames.put(10, "偷笑");
        emojiNames.put(11, "調皮");
        emojiNames.put(12, "可憐");
        emojiNames.put(13, "敲打");
        emojiNames.put(14, "驚訝");
        emojiNames.put(15, "流感");
        emojiNames.put(16, "委屈");
        emojiNames.put(17, "流淚");
        emojiNames.put(18, "\u568e\u54ed");
        emojiNames.put(19, "驚恐");
        emojiNames.put(20, "怒");
        emojiNames.put(21, "酷");
        emojiNames.put(22, "閉嘴");
        emojiNames.put(23, "鄙視");
        emojiNames.put(24, "阿彌佗佛");
        emojiNames.put(25, "奸笑");
        emojiNames.put(26, "睡著");
        emojiNames.put(27, "口罩");
        emojiNames.put(28, "努力");
        emojiNames.put(29, "摳鼻孔");
        emojiNames.put(30, "疑問");
        emojiNames.put(31, "怒罵");
        emojiNames.put(32, "\u6688");
        emojiNames.put(33, "嘔吐");
        emojiNames.put(34, "汗");
        emojiNames.put(35, "拜一拜");
        emojiNames.put(36, "驚喜");
        emojiNames.put(37, "眨眼");
        emojiNames.put(38, "晚安");
        emojiNames.put(39, "\u71d2\u9999");
        emojiNames.put(40, "\u6d41\u6c57");
        emojiNames.put(41, "賣萌");
        emojiNames.put(42, "心碎");
        emojiNames.put(43, "愛心");
        emojiNames.put(44, "\u937e\u60c5");
        emojiNames.put(45, "\u5507");
        emojiNames.put(46, "相愛");
        emojiNames.put(47, "握手");
        emojiNames.put(48, "愛人");
        emojiNames.put(49, "\u947d\u77f3");
        emojiNames.put(50, "戒指");
        emojiNames.put(51, "男孩");
        emojiNames.put(52, "女孩");
        emojiNames.put(53, "多雲");
        emojiNames.put(54, "閃電");
        emojiNames.put(55, "雨");
        emojiNames.put(56, "雪");
        emojiNames.put(57, "太陽");
        emojiNames.put(58, "有時晴");
        emojiNames.put(59, "帽子");
        emojiNames.put(60, "籃球");
        emojiNames.put(61, "足球");
        emojiNames.put(62, "壘球");
        emojiNames.put(63, "網球");
        emojiNames.put(64, "\u6aaf\u7403");
        emojiNames.put(65, "咖啡");
        emojiNames.put(66, "啤酒");
        emojiNames.put(67, "乾杯");
        emojiNames.put(68, "檸檬汁");
        emojiNames.put(69, "餐具");
        emojiNames.put(70, "漢堡");
        emojiNames.put(71, "雞腿");
        emojiNames.put(72, "麵條");
        emojiNames.put(73, "冰淇淋");
        emojiNames.put(74, "冰沙");
        emojiNames.put(75, "生日蛋糕");
        emojiNames.put(76, "蛋糕");
        emojiNames.put(77, "糖果");
        emojiNames.put(78, "葡萄");
        emojiNames.put(79, "西瓜");
        emojiNames.put(80, "光盤");
        emojiNames.put(81, "手機");
        emojiNames.put(82, "電話");
        emojiNames.put(83, "電視");
        emojiNames.put(84, "聲音開啟");
        emojiNames.put(85, "聲音關閉");
        emojiNames.put(86, "鈴鐺");
        emojiNames.put(87, "鎖");
        emojiNames.put(88, "放大鏡");
        emojiNames.put(89, "燈泡");
        emojiNames.put(90, "\u9318\u5b50");
        emojiNames.put(91, "煙");
        emojiNames.put(92, "炸彈");
        emojiNames.put(93, "槍");
        emojiNames.put(94, "刀");
        emojiNames.put(95, "藥");
        emojiNames.put(96, "打針");
        emojiNames.put(97, "錢袋");
        emojiNames.put(98, "鈔票");
        emojiNames.put(99, "銀行卡");
        emojiNames.put(100, "手柄");
        emojiNames.put(101, "麻將");
        emojiNames.put(102, "調色板");
        emojiNames.put(103, "電影");
        emojiNames.put(104, "麥克風");
        emojiNames.put(105, "耳機");
        emojiNames.put(106, "音樂");
        emojiNames.put(107, "吉他");
        emojiNames.put(108, "火箭");
        emojiNames.put(109, "飛機");
        emojiNames.put(110, "火車");
        emojiNames.put(111, "公交");
        emojiNames.put(112, "轎車");
        emojiNames.put(113, "出租車");
        emojiNames.put(114, "警車");
        emojiNames.put(115, "自行車");
        emojiNames.put(116, "強");
        emojiNames.put(117, "弱");
        emojiNames.put(118, "OK");
        emojiNames.put(119, "拳頭");
        emojiNames.put(120, "勝利");
        emojiNames.put(121, "鼓掌");
        emojiNames.put(122, "發怒");
        emojiNames.put(123, "骷髏");
        emojiNames.put(124, "糞便");
        emojiNames.put(125, "火");
        emojiNames.put(126, "皇冠");
        emojiNames.put(127, "五角星");
        emojiNames.put(128, "外星人");
        emojiNames.put(129, "父母");
        emojiNames.put(130, "跳舞");
        emojiNames.put(131, "溜");
        emojiNames.put(132, "禮物");
        emojiNames.put(133, "狗");
        emojiNames.put(134, "貓");
        emojiNames.put(135, "豬");
        emojiNames.put(136, "兔子");
        emojiNames.put(137, "小雞");
        emojiNames.put(138, "公雞");
        emojiNames.put(139, "鬼");
        emojiNames.put(140, "聖誕老人");
    }

    public static class SmileTag {
        public int code;
        public String text;

        public SmileTag(int code) {
            this.code = code;
            // Builds exactly the tag syntax that replaceSmiles looks for, e.g. code 5 gives
            // "[smile=5]".
            this.text = "[smile=" + this.code + "]";
        }
    }

    public static CharSequence replaceSmiles(Context context, CharSequence text, int sizeDP) {
        // Image form: each tag becomes an ImageSpan of sizeDP.
        return replaceSmiles(context, text, sizeDP, false);
    }
    /**
     * 用图片或表情名称替换文字中的表情标签
     *
     * @param sizeDP 表情显示大小
     * @param isText 为 true 时用表情名称文字替换
     */
    public static CharSequence replaceSmiles(Context context, CharSequence text, int sizeDP, boolean isText) {
        // A null text yields an empty string, and text without any "[smile=" comes back as the
        // same object, unchanged.
        if (text == null) {
            text = "";
        } else if (((String) text).contains("[smile="))
        {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int start = 0;
            // Each pass copies plain text up to the next tag, then that tag's replacement, and
            // moves start just past the tag's closing bracket. Trace for "hi[smile=3]!": "hi" is
            // copied, the tag spans indices 2 to 10, code 3 is replaced, start becomes 11, and the
            // next pass finds no tag and appends "!".
            while (start <= text.length() - 1) {
                int indexStart = ((String) text).indexOf("[smile=", start);
                if (indexStart == -1) {
                    ssb.append(text.subSequence(start, text.length()));
                    return ssb;
                }
                ssb.append(text.subSequence(start, indexStart));

                // If no "]" follows the tag start, the rest of the text, tag included, is copied
                // as it stands and returned.
                int indexEnd = ((String) text).indexOf("]", indexStart);
                if (indexEnd == -1) {
                    ssb.append(text.subSequence(indexStart, text.length()));
                    return ssb;
                }
                CharSequence tag = text.subSequence(indexStart, indexEnd + 1);
                Integer code = null;
                try {
                    // The code is the text between "[smile=" and the closing "]"; anything
                    // Integer.valueOf rejects, such as "[smile=]" or "[smile=ab]", is kept as
                    // literal text, and scanning resumes after it.
                    code = Integer.valueOf(tag.subSequence("[smile=".length(), tag.length() - 1).toString());
                } catch (NumberFormatException e) {
                    ssb.append(tag);
                    start = indexEnd + 1;
                    continue;
                }

                // In text mode the tag is replaced by the bracketed name; in image mode the tag's
                // own characters stay in the builder and an ImageSpan draws over them.
                if (isText) {
                    ssb.append(getSmileText(code));
                } else {
                    ssb.append(buildSmileSpan(context, tag.toString(), code, sizeDP));
                }

                start = indexEnd + 1;
            }
            // Reached when the last tag ends the text, because start then equals the length and
            // the loop exits without one of the early returns.
            text = ssb;
        }
        return text;
    }

    public static SpannableString buildSmileSpan(Context context, String smileText, int smileCode, int sizeDP) {
        SpannableString spannableString = new SpannableString(smileText);
        Resources resource = context.getResources();
        try {
            // getIdentifier returns 0 when no drawable named emoji_N exists, and getDrawable then
            // throws NotFoundException; the catch returns the tag as plain text with no span.
            int resId = resource.getIdentifier("emoji_" + smileCode, "drawable", context.getPackageName());
            Drawable drawable = resource.getDrawable(resId);
            // The image is square, with both sides set to sizeDP converted to pixels by
            // DisplayUtil.dpToPx.
            drawable.setBounds(0, 0, DisplayUtil.dpToPx(context, sizeDP), DisplayUtil.dpToPx(context, sizeDP));
            ImageSpan imageSpan = new ImageSpan(drawable);
            // The span covers the whole tag, so its characters are drawn as one image while the
            // string's text remains the tag.
            spannableString.setSpan(imageSpan, 0, smileText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    public static String getSmileText(int code) {
        // A code missing from emojiNames, such as 141 or a negative value, becomes "[null]"
        // because the map returns null for it.
        return "["+emojiNames.get(code)+"]";
    }
}
