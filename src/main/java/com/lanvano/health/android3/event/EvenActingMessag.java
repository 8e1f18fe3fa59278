/*
 * Wraps one EventMessageType so that subscribers can tell a finished upload from a failed one; the
 * type is fixed at construction.
 */
package com.lanvano.health.android3.event;

/**
 * EventBus event for the data upload: DataUploader posts it, MainActivity receives it.
 */
public class EvenActingMessag {
    private final EventMessageType type;

    public EvenActingMessag(EventMessageType type) {
        this.type = type;
    }

    public EventMessageType getType() {
        return type;
    }
}
