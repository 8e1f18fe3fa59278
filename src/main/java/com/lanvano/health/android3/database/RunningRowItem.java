/*
 * Gives LitePal a class to map, for a table that has only its id column.
 */
package com.lanvano.health.android3.database;

import org.litepal.crud.DataSupport;

/**
 * A mapped table that is only ever cleared.
 */
public class RunningRowItem extends DataSupport {
    private int id;
}
