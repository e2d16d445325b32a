// Stand-in for the Facebook SDK, only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {
    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> requests = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    // Answers each request on a background thread, then runs the batch callbacks there
    public void executeAsync() {
        new Thread(() -> {
            for (GraphRequest request : requests) {
                request.execute();
            }
            for (Callback callback : callbacks) {
                callback.onBatchCompleted(this);
            }
        }).start();
    }
}
