/*
 * Saves one event to the local store on the executor thread; any exception is swallowed, so a
 * failed save is simply dropped.
 */
package com.mellerex.network.stat;

import com.mellerex.network.db.ActionStatService;
import com.mellerex.network.model.Event;

final class EventSaveTask implements Runnable {

    private final Event event;

    EventSaveTask(Event event) {
        this.event = event;
    }

    @Override
    public final void run() {
        try {
            ActionStatService.getInstance(NetStat.appContext).saveEventData(event);
        } catch (Exception e) {
        }
    }
}
