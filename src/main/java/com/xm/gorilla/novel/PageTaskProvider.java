/*
 * Declares a path, a data check, start, success and failure hooks, and a next item with its URL,
 * id and file name.
 */
package com.xm.gorilla.novel;

public interface PageTaskProvider {
    public String getPath();

    public Boolean hasData();

    public void onStart(Object obj);

    public void onSuccess(Object obj);

    public void onFailed(Object obj);

    public Object getNextObject();

    public String getNextURL(Object obj);

    public Long getID(Object obj);

    public String getNextFileName(Object obj);
}
