/*
 * Declares an abstract forum site whose getInstance always returns null, so callers must handle a
 * missing site.
 */
package com.xm.gorilla.bbs;

import com.xm.gorilla.base.BbsSite;

/**
 * The first commit lacks this class. Nothing in it tells what this forum shows or which site it
 * reads (menu types 124, 126 and 127 pick it), so only the form its callers need stands here: it
 * names no site and has no instance to give.
 */
public abstract class TalkBbs extends BbsSite {

    public static TalkBbs getInstance() {
        return null;
    }
}
