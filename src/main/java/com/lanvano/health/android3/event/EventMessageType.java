/*
 * Only two outcomes exist, so every receiver that switches on getType handles just these two.
 */
package com.lanvano.health.android3.event;

/**
 * Kinds of EvenActingMessag posted on the EventBus.
 */
public enum EventMessageType {
    REFRESH_FINISH, REFRESH_FAIL
}
