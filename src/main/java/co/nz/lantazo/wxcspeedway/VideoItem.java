/*
 * Holds one playlist entry's five strings; only the title and the video id have getters, and
 * CustomVideoAdapter shows them.
 */
package co.nz.lantazo.wxcspeedway;

/**
 * One video of a playlist.
 */
public class VideoItem {
    private String Title;
    private String VideoID;
    private String Description;
    private String Thumbnail;
    private String Duration;

    public VideoItem(String title, String videoID, String description, String thumbnail, String duration) {
        Title = title;
        VideoID = videoID;
        Description = description;
        Thumbnail = thumbnail;
        Duration = duration;
    }

    public String getTitle() {
        return Title;
    }

    public String getVideoID() {
        return VideoID;
    }
}
