/*
 * Maps a post from a JSON feed. Its title and excerpt arrive nested under a "rendered" key, and
 * its image URL sits four levels down under better_featured_image, media_details, sizes and
 * medium. Only id, link, status, type and trendType are written to a Parcel, so title, excerpt,
 * featuredImage and showMore are null or false on the copy rebuilt by CREATOR. getEscapedTitle
 * turns the rendered title into display text by swapping some numeric character references for
 * plain punctuation.
 */
package com.priviro.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.priviro.services.util.Utility;

public class BeautyTrends implements Parcelable {
    public static final int TYPE_EMPTY = 1;

    @JsonProperty("id")
    public String id;

    @JsonProperty("link")
    public String link;

    @JsonProperty("status")
    public String status;

    @JsonProperty("type")
    public String type;

    @JsonProperty("title")
    public Title title;

    @JsonProperty("excerpt")
    public Excerpt excerpt;

    @JsonProperty("better_featured_image")
    public FeaturedImage featuredImage;

    public int trendType;
    public boolean showMore;


    public class Title {
        @JsonProperty("rendered")
        public String title;
    }

    public class Excerpt {
        @JsonProperty("rendered")
        public String excerpt;
    }

    public class FeaturedImage {
        @JsonProperty("media_details")
        public MediaDetails mediaDetails;

        public class MediaDetails {
            @JsonProperty("sizes")
            public Sizes sizes;

            public class Sizes {
                @JsonProperty("medium")
                public ImageFile imageFile;

                public class ImageFile {
                    @JsonProperty("source_url")
                    public String url;
                }
            }
        }
    }

    /**
     * Must read the five values in the same order writeToParcel writes them.
     */
    public BeautyTrends(Parcel in) {
        id = in.readString();
        link = in.readString();
        status = in.readString();
        type = in.readString();
        trendType = in.readInt();
    }

    public static final Creator<BeautyTrends> CREATOR = new Creator<BeautyTrends>() {
        @Override
        public BeautyTrends createFromParcel(Parcel in) {
            return new BeautyTrends(in);
        }

        @Override
        public BeautyTrends[] newArray(int size) {
            return new BeautyTrends[size];
        }
    };


    public BeautyTrends() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeInt(trendType);
    }


    /**
     * Returns "" when Utility.isEmpty finds the title object or its text empty. Otherwise each
     * replace runs in turn over the whole string, so a title containing &#8220;Hi&#8221; comes
     * back as "Hi" with plain double quotes.
     */
    public String getEscapedTitle() {
        String title = "";
        if (!Utility.isEmpty(this.title) && !Utility.isEmpty(this.title.title)) {
            title = this.title.title.replace("&#8217;","'").replace("&#8216;","'").replace("&#8218;",",").replace("&#8220;","\"").replace("&#8221;","\"")
                    .replace("&#8217;","\"");
        }
        return title;
    }
}
