/*
 * Downloads and caches upcoming chapters on a background thread so they are available offline.
 * start() checks whether a run is active and whether reading has moved far enough since the last
 * preload. It then takes chapter records from the index store, and a new thread fetches each
 * uncached chapter. Each fetched chapter is written to a temp file and its path is stored back.
 * The volatile running flag is shared by both threads: start() refuses to overlap runs, and
 * clearing the flag stops the loop before its next chapter.
 */
package com.xm.gorilla.novel;

import com.xm.gorilla.database.SecondListStore;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.gorilla.model.PaidBookRecord;

public class ChapterPreloader {
	private NovelSite novelSite;
	private SecondListStore indexCacheManager;
	private volatile boolean running = false;
	/**
	 * Position of the last finished preload; -1 forces the next start() to run.
	 */
	private int lastPreloadPos = -1;

	public void reset() {
		running = false;
		lastPreloadPos = -1;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	private List<PaidBookRecord> queryChapters(int pos) {
		long currentChapter = novelSite.getNovelChapterId(pos);
		Logger.info("currentChapter" + " " + currentChapter);
		List<PaidBookRecord> chapters = indexCacheManager.query(currentChapter,
				10);

		return chapters;
	}

	/**
	 * Preloads only after moving more than 6 positions past the last run: last 10 and pos 17 give
	 * 7, which runs, while pos 16 gives 6, which does not.
	 */
	private boolean shouldPreload(int pos) {
		if (lastPreloadPos == -1)
			return true;

		int hasRead = pos - lastPreloadPos;
		Logger.info("hasRead" + " " + hasRead);
		return hasRead > 6;
	}

	private void cacheChapters(final List<PaidBookRecord> chapters) {
		running = true;
		for (PaidBookRecord chapter : chapters) {
			// Checked once per chapter, so reset() or setRunning(false) takes effect only after
			// the current download ends.
			if (!running) {
				Logger.info("terminate");
				break;
			}
			String content = null;

			// A record that already has a file path is cached, so it is not fetched again.
			if (chapter.getPath() != null) {
				continue;
			}

			if (chapter.getHasContent()) {
				String chapterURL = novelSite.getRealChapterURL(chapter
						.getUrl());
				Logger.info("chapter url ", chapterURL);
				if (chapterURL != null)
					content = HttpUtil.load(chapterURL);
			} else {
				// Without stored content, the source page is loaded in the site's encoding and
				// posted to the parser URL to extract the text.
				String sourceURL = chapter.getSourceUrl();
				if (sourceURL != null) {
					String encoding = novelSite.getChapterPageCoding();
					String html = HttpUtil.load(sourceURL, encoding);
					String parserUrl = novelSite.getParserUrl();
					Logger.info("parser url" + " " + parserUrl);
					if (StringUtils.isNotEmpty(html)) {
						content = HttpUtil.doPost(parserUrl,
								novelSite.getChapterEntity(html, 1));
					}
				}

			}
			content = novelSite.parseChapterContent(content);
			// Only non-empty parsed text is saved; failed downloads leave the path null so a later
			// run retries them.
			if (content != null && content.length() > 0) {
				try {
					File file = File.createTempFile("Cache", ".html",
							NovelSite.cacheDir);
					FileUtil.createFile(file, content);
					chapter.setPath(file.getPath());
					indexCacheManager.update(chapter);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		running = false;
	}

	public synchronized void start(NovelSite novelSite, final int pos) {
		if (running) {
			Logger.info("preload is running!");
			return;
		}
		this.novelSite = novelSite;
		indexCacheManager = novelSite.getNovelIndexCacheManager();
		if (!shouldPreload(pos)) {
			Logger.info("not need to start preload!");
			return;
		}
		final List<PaidBookRecord> chapters = queryChapters(pos);
		if (chapters == null || chapters.size() == 0) {
			Logger.info("no more download list");
			return;
		}
		// Set before the thread starts so another start() arriving first sees a run in progress.
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				cacheChapters(chapters);
				// Recorded after caching ends, so shouldPreload() measures from the position this
				// run began at.
				lastPreloadPos = pos;
			}
		}).start();
	}
}
