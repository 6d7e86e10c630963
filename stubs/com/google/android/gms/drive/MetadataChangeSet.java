// Stand-in for Google Play services' Drive metadata change set: the title and MIME type a new file
// is stored with.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    private final String mimeType;
    private final String title;

    private MetadataChangeSet(Builder builder) {
        mimeType = builder.mimeType;
        title = builder.title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String mimeType;
        private String title;

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
