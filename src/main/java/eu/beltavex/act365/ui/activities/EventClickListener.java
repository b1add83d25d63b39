/*
 * Click handler for an event row that, when the event's site is known, opens VideoActivity with
 * the event serialized to JSON and flagged as an event.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import eu.beltavex.act365.api.models.Event;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.log;

class EventClickListener implements View.OnClickListener {

  final SiteEventsActivity activity;
  final Site site;
  final int position;
  final Event event;

  EventClickListener(SiteEventsActivity activity, Site site, int position, Event event) {
    this.activity = activity;
    this.site = site;
    this.position = position;
    this.event = event;
  }

  @Override
  public void onClick(View view) {
    // A null site makes the click do nothing.
    if (site != null) {
      log.i("Clicked position: " + position);
      Intent intent = new Intent(activity, VideoActivity.class);
      // These extra keys match the adapter's EVENT_JSON and IS_EVENT constants.
      intent.putExtra("eventJson", new Gson().toJson(event, Event.class));
      intent.putExtra("isEvent", true);
      activity.startActivity(intent);
    }
  }
}
