package com.galvimex.sportfive.model.stream;

import java.util.ArrayList;
import java.util.List;

/** A page of the club's home stream. */
public class StreamContainer {
    private List<StreamItemModel> items = new ArrayList<>();

    public List<StreamItemModel> getStreamItemModels() {
        return items;
    }
}
