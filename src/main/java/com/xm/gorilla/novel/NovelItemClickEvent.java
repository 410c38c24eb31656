/*
 * Carries the row id of an item picked in the chapter index to EventBus subscribers.
 */
package com.xm.gorilla.novel;

public class NovelItemClickEvent {
    private final long novelId;

    public NovelItemClickEvent(long novelId){
        this.novelId = novelId;
    }

    public long getId(){
        return this.novelId;
    }
}
