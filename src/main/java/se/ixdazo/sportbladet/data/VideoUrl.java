/*
 * Holds one playable video address and the name of its encoding, both read from an article's JSON
 * object. The codec is kept as raw text and only compared against the enum on request, so unknown
 * codec names still load.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

public class VideoUrl {

    private static final Logger log = Logger.getLogger();

    public static enum Codec {
        IPHONE_HTTP, IPAD_HTTP, H264, H264_AAC, H264_AAC_high, STTV, MPEG4_AAC 
    }
    
    private String videoUrl;
    private String codecString;
    
    public static VideoUrl createUrlFromArticleJson(JSONObject jsonObject)
    {
        // Both keys are required. org.json's getString throws when either is missing, and that
        // becomes IllegalArgumentException.
        try {
            VideoUrl url = new VideoUrl();
            url.videoUrl = jsonObject.getString("Url");
            url.codecString = jsonObject.getString("Codec");
            return url;
        } catch (JSONException e) {
            log.error("Failed to parse video url jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }
    
    private VideoUrl() {
        
    }
    
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Requires an exact, case-sensitive match with the constant's name: "H264_AAC" matches
     * Codec.H264_AAC, while "h264_aac" matches nothing.
     */
    public boolean isCodec(Codec codec) {
        return codec.name().equals(codecString);
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{').append(getVideoUrl()).append(", ");
        builder.append(codecString).append('}');
        return builder.toString();
    }
}
