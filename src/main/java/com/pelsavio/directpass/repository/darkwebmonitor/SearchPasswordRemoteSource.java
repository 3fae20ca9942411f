/*
 * Sends password hashes to a remote search service and reports, per hash, whether the service
 * found it. A list of at most ten hashes goes out as one SearchPasswordTask. A longer list is
 * split into groups of ten, and each group is sent only after the success event for the previous
 * one arrives on the EventBus. Responses are matched against the list given to
 * setUserPasswordHashesForComparing, so that list must be set before a search starts. Results,
 * completion and failure go to the single Callback set by setCallback.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;

import com.pelsavio.directpass.RetrofitTask.dwm.SearchPasswordTask;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.SearchPasswordPayload;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class SearchPasswordRemoteSource {
  /**
   * Largest number of hashes sent in one request; a list of exactly 10 still goes as a single
   * request, while 11 becomes groups of 10 and 1.
   */
  private static final int BATCH_SIZE = 10;
  private static final MyLogger Log = new MyLogger(
      LoggerFactory.getLogger(SearchPasswordRemoteSource.class),
      "[DWM][Search][RemoteSource] ");
  /**
   * Set once a search fails and passed to onFatalError; nothing in this class sets it back to
   * false.
   */
  private boolean fatalError = false;
  /**
   * Shared instance from getInstance; it keeps the Context of its first caller.
   */
  private static SearchPasswordRemoteSource instance = null;
  private Callback callback;
  private Context context;
  /**
   * Hashes the next response is matched against; parseJsonObject reads hashes and attributes from
   * it, so it must be set before the response arrives.
   */
  private List<PasswordHash> userPasswordHashList;
  /**
   * Non-null only while a batched search is in progress; parseJsonObject and onEvent use it to
   * tell a batched search from a single request.
   */
  private RequestQueueCallback requestCallback;

  public interface Callback {
    void onUpdatePasswordHash(final String hashValue, boolean foundInDb, String attr);

    void onFinishPasswordHash();

    void onFatalError(boolean fatal);
  }

  /**
   * Registers with EventBus at once, so every instance built this way receives every
   * RetrofitHttpEvent that is posted.
   */
  public SearchPasswordRemoteSource(Context context) {
    this.context = context;
    registerEventHandler();
  }

  /**
   * Cursor over the batches of one search: begin stores them, getNext hands them out in order and
   * returns null once all are used, and end marks the search over.
   */
  interface RequestQueueCallback {
    void begin(List<List<String>> passwordGroups);

    List<String> getNext();

    void end();
  }

  /**
   * Builds a fresh cursor over the groups and sends only the first group; onEvent sends each later
   * group after a success event.
   */
  private void enqueue(List<List<String>> passwordGroups) {
    requestCallback = new RequestQueueCallback() {
      List<List<String>> passwordGroups;
      int index = 0;

      @Override
      public void begin(List<List<String>> passwordGroups) {
        Log.debug("RequestQueueCallback.begin() called");
        this.passwordGroups = passwordGroups;
      }

      @Override
      public List<String> getNext() {
        Log.debug("RequestQueueCallback.next() called");
        // index equals size only after every group has been returned, e.g. with three groups the
        // fourth call returns null.
        if (index == passwordGroups.size()) {
          return null;
        } else {
          return passwordGroups.get(index++);
        }
      }

      @Override
      public void end() {
        Log.debug("RequestQueueCallback.end() called");
      }
    };

    // start the request queue
    requestCallback.begin(passwordGroups);

    List<String> first = requestCallback.getNext();
    invokeSearchApi(first);
  }

  private SearchPasswordPayload genSearchPayload(List<String> passwordHashes) {
    SearchPasswordPayload payload = new SearchPasswordPayload();
    payload.setHashes(passwordHashes);
    return payload;
  }

  /**
   * Creates the instance on the first call; later calls return it and ignore their context
   * argument.
   */
  public static SearchPasswordRemoteSource getInstance(Context context) {
    if (instance == null) {
      instance = new SearchPasswordRemoteSource(context);
    }

    return instance;
  }

  /**
   * Starts the request asynchronously and returns; the outcome comes back as a RetrofitHttpEvent
   * handled by onEvent.
   */
  private void invokeSearchApi(List<String> passwordHashes) {
    SearchPasswordPayload payload = genSearchPayload(passwordHashes);

    SearchPasswordTask task = new SearchPasswordTask(context, payload);
    task.executeAsync();
  }

  /**
   * Reads the response as a JSONObject keyed by hash, where each value holds an is_found flag, and
   * calls onUpdatePasswordHash once for each compared hash present in it. Hashes missing from the
   * response or lacking is_found are logged and skipped. A JSONException stops the loop, so later
   * hashes go unreported and, for a single request, onFinishPasswordHash is not called.
   */
  private void parseJsonObject(Object obj) {
    if (obj == null) {
      Log.error("parseJsonObject: invalid parameter");
      return;
    }

    try {
      JSONObject jo = (JSONObject) obj;

      for (PasswordHash input : userPasswordHashList) {
        if (!jo.has(input.getHash())) {
          Log.info("Response hashes has no password hash: " + input);
          continue;
        }

        JSONObject result = jo.getJSONObject(input.getHash());
        if ((result == null) || !result.has("is_found")) {
          Log.info("No is_found field: " + input);
          continue;
        }

        boolean isInDatabase = result.getBoolean("is_found");

        if (callback != null) {
          callback.onUpdatePasswordHash(input.getHash(), isInDatabase, input.getAttr());
        }

        Log.print_sensitive_data(input.getHash() + " => " + isInDatabase);
      }

      // A batched search reports finish from onEvent once its last batch has been parsed.
      if (callback != null && requestCallback == null) {
        callback.onFinishPasswordHash();
      }
    } catch (JSONException e) {
      Log.error(e.getLocalizedMessage());
    }
  }

  private void registerEventHandler() {
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  private void unregisterEventHandler() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Subscribe(threadMode = ThreadMode.POSTING)
  public void onEvent(RetrofitHttpEvent event) {
    Log.debug(this.getClass().getSimpleName() + "/Http>> " +
        RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

    // Only the two search result codes are handled; any other event is logged above and ignored.
    switch (event.what) {
      case 1590: // search succeeded
        Log.info("PORTAL_SEARCHES_PASSWORD_SUCC: search ok -> parse");
        parseJsonObject(event.obj);
        // For a batched search, the next group goes out only after this one is parsed; once
        // getNext returns null the cursor is dropped and finish is reported once.
        if (requestCallback != null) {
          List<String> next = requestCallback.getNext();
          if (next != null) {
            invokeSearchApi(next);
          } else {
            requestCallback.end();
            requestCallback = null;
            if (callback != null) {
              callback.onFinishPasswordHash();
            }
          }
        }
        break;
      case 1591: // search failed
        Log.error("PORTAL_SEARCHES_PASSWORD_FAIL: search failed");
        // A failure drops the remaining batches and reports a fatal error to the callback.
        if (requestCallback != null) {
          requestCallback.end();
          requestCallback = null;
        }
        fatalError = true;
        if (callback != null) {
          callback.onFatalError(fatalError);
        }
        break;
    }
  }

  /* search password leaks by server */
  public void serarchPasswordLeaks(final List<String> passwordHashes) {
    // An empty or short list becomes a single request; with no cursor pending, parseJsonObject
    // reports finish itself.
    if (passwordHashes.size() <= BATCH_SIZE) {
      invokeSearchApi(passwordHashes);
    } else {
      // Cuts the list into consecutive groups of BATCH_SIZE, keeping their order, e.g. 25 hashes
      // become groups of 10, 10 and 5.
      List<List<String>> passwordGroups = new ArrayList<>();
      List<String> temp = new ArrayList<>();
      for (String hash : passwordHashes) {
        temp.add(hash);
        if (temp.size() == BATCH_SIZE) {
          passwordGroups.add(temp);
          temp = new ArrayList<>();
        }
      }

      /* last group */
      if (!temp.isEmpty()) {
        passwordGroups.add(temp);
      }

      enqueue(passwordGroups);
    }
  }

  /**
   * Only one callback is kept; a later call replaces the earlier one.
   */
  public void setCallback(final Callback cb) {
    callback = cb;
  }

  public void setUserPasswordHashesForComparing(List<PasswordHash> passwordHashes) {
    userPasswordHashList = passwordHashes;
  }
}
