/*
 * Wraps the source list under a sources key; the list stays null when the reply has none.
 */
package com.xm.gorilla.trackbook;

import java.util.List;

/**
 * Source list wrapped the way the aggregation reply carries it: {"sources":[...]}.
 */
public class MixSourceJson {
    private List<SourceJson> sources;

    public List<SourceJson> getSources() {
        return sources;
    }

    public void setSources(List<SourceJson> sources) {
        this.sources = sources;
    }
}
