/*
 * Holds an upload token for one media set: a sequence id, an out time, and three FileInfo entries
 * for the cover image, the original video and the merged video. Each FileInfo carries a bucket,
 * host and key, values named init, part and fin, an upload id, part count and block size, the
 * local path and file size, and two ETags. All state changes through setters without checks, so
 * the values are only as consistent as what callers store.
 */
package com.quavovo.kushow.model;

/***
 * 上传到UCloud token类
 * 
 */
public class UCloudTokenBean {

    private int seqId;
    private FileInfo coverImgFile;
    private FileInfo originVideoFile;
    private FileInfo mergeVideoFile;
    private long outTime;

    public FileInfo getCoverImgFile() {
        return coverImgFile;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public void setCoverImgFile(FileInfo coverImgFile) {
        this.coverImgFile = coverImgFile;
    }

    public FileInfo getMergeVideoFile() {
        return mergeVideoFile;
    }

    public void setMergeVideoFile(FileInfo mergeVideoFile) {
        this.mergeVideoFile = mergeVideoFile;
    }

    public FileInfo getOriginVideoFile() {
        return originVideoFile;
    }

    public void setOriginVideoFile(FileInfo originVideoFile) {
        this.originVideoFile = originVideoFile;
    }

    /**
     * FileInfo is an inner, non-static class, so an instance can only be created through an
     * enclosing UCloudTokenBean, as in bean.new FileInfo().
     */
    public class FileInfo {
        private String bucket;
        private String fin;
        /**
         * finETag and eTag start as empty strings, unlike the other String fields, which start as
         * null.
         */
        private String finETag = "";
        private long fileSize;
        private String host;
        private String init;
        private String key;
        private String part;
        private String eTag = "";
        private String filePath;
        /**
         * partNum, blkSize and fileSize are stored independently, and nothing here derives one
         * from another, so callers must keep them consistent.
         */
        private int partNum;
        private int blkSize;// 分块大小
        private String uploadId;

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getFin() {
            return fin;
        }

        public void setFin(String fin) {
            this.fin = fin;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getInit() {
            return init;
        }

        public void setInit(String init) {
            this.init = init;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getPart() {
            return part;
        }

        public void setPart(String part) {
            this.part = part;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getPartNum() {
            return partNum;
        }

        public void setPartNum(int partNum) {
            this.partNum = partNum;
        }

        public int getBlkSize() {
            return blkSize;
        }

        public void setBlkSize(int blkSize) {
            this.blkSize = blkSize;
        }

        public String getUploadId() {
            return uploadId;
        }

        public void setUploadId(String uploadId) {
            this.uploadId = uploadId;
        }

        /**
         * The accessor names geteTag and seteTag follow the field name eTag exactly as written.
         */
        public String geteTag() {
            return eTag;
        }

        public void seteTag(String eTag) {
            this.eTag = eTag;
        }

        public String getFinETag() {
            return finETag;
        }

        public void setFinETag(String finETag) {
            this.finETag = finETag;
        }
    }

    public long getOutTime() {
        return outTime;
    }

    public void setOutTime(long outTime) {
        this.outTime = outTime;
    }
}
