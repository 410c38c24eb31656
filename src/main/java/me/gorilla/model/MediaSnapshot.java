/*
 * Represents one stored row as a BaseRecord subclass that declares nothing beyond two
 * constructors, so all state and accessors come from the superclass. One constructor leaves that
 * state to BaseRecord's defaults, and the other passes all forty-six column values up unchanged.
 */
package me.gorilla.model;

/**
 * Row of NOVEL_HISTORY_LIST_V1 (NovelHistoryListV1Dao).
 */
public class MediaSnapshot extends BaseRecord {

    /**
     * Leaves construction to BaseRecord's no-argument constructor, which runs implicitly here.
     */
    public MediaSnapshot() {
    }

    /**
     * All forty-six parameters are wrapper types such as Integer and Boolean, so any of them may
     * be null; the Integer named hashCode is plain data, not an override of hashCode().
     */
    public MediaSnapshot(Long id,
            String title,
            String summary,
            String more,
            String url,
            Long selectID,
            String params,
            String content,
            Integer reply,
            String replyInfo,
            String replyURL,
            Integer pageId,
            Integer pageSize,
            Boolean isAsc,
            String albumId,
            Integer trackId,
            Integer playPos,
            Long createdAt,
            Long updateAt,
            Boolean isFinish,
            Boolean isDownloading,
            Boolean isFree,
            Integer site,
            String key,
            Integer uid,
            String path,
            String sourceUrl,
            Boolean hasContent,
            Integer novelSite,
            String pageCoding,
            String author,
            Boolean isEnd,
            Integer total,
            Integer readPos,
            Integer readChapterPos,
            Long readAt,
            Integer hashCode,
            Integer status,
            String paramString1,
            String paramString2,
            String paramString3,
            String paramString4,
            Integer paramInt1,
            Integer paramInt2,
            Integer paramInt3,
            Integer paramInt4) {
        // Order must match BaseRecord's constructor exactly; two adjacent Strings swapped here
        // would still compile and store each in the other's slot.
        super(id, title, summary, more, url, selectID, params, content, reply, replyInfo, replyURL, pageId, pageSize, isAsc, albumId, trackId, playPos, createdAt, updateAt, isFinish, isDownloading, isFree, site, key, uid, path, sourceUrl, hasContent, novelSite, pageCoding, author, isEnd, total, readPos, readChapterPos, readAt, hashCode, status, paramString1, paramString2, paramString3, paramString4, paramInt1, paramInt2, paramInt3, paramInt4);
    }

}
