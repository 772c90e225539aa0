/*
 * Gson model of one weather section: a display name, area and type, plus a list of cards, each
 * holding detail items, text lines and tags. The @SerializedName annotations tie each field to its
 * JSON key. Renaming a Java field therefore leaves parsing intact, while changing an annotation
 * value changes which key is read.
 */
package app.calendar.net;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WeatherSection {

    @SerializedName("disp_name")
    public String displayName;

    @SerializedName("area")
    public String area;

    @SerializedName("type")
    public String type;

    /**
     * Has no default, so a section whose JSON lacks cards keeps this null.
     */
    @SerializedName("cards")
    public List<WeatherCard> cards;

    public String getArea() {
        return area;
    }

    public List<WeatherCard> getCards() {
        return cards;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCards(List<WeatherCard> cards) {
        this.cards = cards;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gson fills these classes through their implicit no-argument constructors, so the initial
     * values below survive when a key is absent from the JSON.
     */
    public static class WeatherCard {
        /**
         * The JSON key is hous, not items; the annotation, not the field name, decides what is
         * read.
         */
        @SerializedName("hous")
        public List<WeatherDetailItem> items = new ArrayList<WeatherDetailItem>();
        @SerializedName("title")
        public String title = "";
        /**
         * details and tags have no initializer, so an absent key leaves them null, while items and
         * title fall back to an empty list and an empty string.
         */
        @SerializedName("detail")
        public List<String> details;
        @SerializedName("tags")
        public List<WeatherTag> tags;

        public List<String> getDetails() {
            return details;
        }

        public List<WeatherDetailItem> getItems() {
            return items;
        }

        public List<WeatherTag> getTags() {
            return tags;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Takes an ArrayList even though the field and getter use List, so callers holding another
         * List type must copy it first.
         */
        public void setDetails(ArrayList<String> details) {
            this.details = details;
        }

        public void setItems(List<WeatherDetailItem> items) {
            this.items = items;
        }

        public void setTags(List<WeatherTag> tags) {
            this.tags = tags;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class WeatherDetailItem {
        @SerializedName("desc")
        public String desc = "";
        @SerializedName("title")
        public String title = "";
        @SerializedName("value")
        public String value = "";

        public String getDesc() {
            return desc;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class WeatherTag {
        @SerializedName("title")
        public String title = "";
        @SerializedName("value")
        public String value = "";

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
