/*
 * Holds branding data that Gson fills from JSON: a colour palette, a logo value and a logo URL.
 * Both the branding requests in this package return this type.
 */
package com.calrenor.sdk.apis.v3.branding;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class BrandingResponse extends Response implements Serializable {
    /**
     * Filled from the JSON key "colors", which matches the field name.
     */
    private Color colors;
    private String logo;
    /**
     * Comes only from the "logo_url" key, because there is no setter for it, while logo can also
     * be set directly.
     */
    @SerializedName("logo_url")
    private String logoUrl;

    public Color getColors() {
        return colors;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setColors(Color colors) {
        this.colors = colors;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Holds a palette of thirteen colour strings, one for each JSON key from "level_1" to
     * "level_13". The fields are declared in text order, so level10 to level13 come before level2.
     * The getters and setters name each level as a word, so getLevelTen reads level10.
     */
    public static class Color implements Serializable {


        @SerializedName("level_1")
        private String level1;
        @SerializedName("level_10")
        private String level10;
        @SerializedName("level_11")
        private String level11;
        @SerializedName("level_12")
        private String level12;
        @SerializedName("level_13")
        private String level13;
        @SerializedName("level_2")
        private String level2;
        @SerializedName("level_3")
        private String level3;
        @SerializedName("level_4")
        private String level4;
        @SerializedName("level_5")
        private String level5;
        @SerializedName("level_6")
        private String level6;
        @SerializedName("level_7")
        private String level7;
        @SerializedName("level_8")
        private String level8;
        @SerializedName("level_9")
        private String level9;


        /**
         * Getters and setters are listed alphabetically by the spelled-out word, not by level
         * number.
         */
        public String getLevelEight() {
            return level8;
        }

        public String getLevelEleven() {
            return level11;
        }

        public String getLevelFive() {
            return level5;
        }

        public String getLevelFour() {
            return level4;
        }

        public String getLevelNine() {
            return level9;
        }

        public String getLevelOne() {
            return level1;
        }

        public String getLevelSeven() {
            return level7;
        }

        public String getLevelSix() {
            return level6;
        }

        public String getLevelTen() {
            return level10;
        }

        public String getLevelThirteen() {
            return level13;
        }

        public String getLevelThree() {
            return level3;
        }

        public String getLevelTwelve() {
            return level12;
        }

        public String getLevelTwo() {
            return level2;
        }

        /**
         * Each setter writes the same field that its matching getter reads.
         */
        public void setLevelEight(String level8) {
            this.level8 = level8;
        }

        public void setLevelEleven(String level11) {
            this.level11 = level11;
        }

        public void setLevelFive(String level5) {
            this.level5 = level5;
        }

        public void setLevelFour(String level4) {
            this.level4 = level4;
        }

        public void setLevelNine(String level9) {
            this.level9 = level9;
        }

        public void setLevelOne(String level1) {
            this.level1 = level1;
        }

        public void setLevelSeven(String level7) {
            this.level7 = level7;
        }

        public void setLevelSix(String level6) {
            this.level6 = level6;
        }

        public void setLevelTen(String level10) {
            this.level10 = level10;
        }

        public void setLevelThirteen(String level13) {
            this.level13 = level13;
        }

        public void setLevelThree(String level3) {
            this.level3 = level3;
        }

        public void setLevelTwelve(String level12) {
            this.level12 = level12;
        }

        public void setLevelTwo(String level2) {
            this.level2 = level2;
        }

    }
}
