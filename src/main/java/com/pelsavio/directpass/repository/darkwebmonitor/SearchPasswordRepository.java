/*
 * Keeps a local record of which of the user's passcard passwords a remote search reported as
 * found, and answers lookups from an in-memory copy of that record. open searches at most once per
 * day. It either reports ready at once or, on a background thread, hashes the user's unique
 * passwords, drops those already stored as compromised, and hands the rest to
 * SearchPasswordRemoteSource. The callback set in the constructor stores each found hash through
 * PasswordHashDAO; on finish or fatal error it reloads the in-memory list, sets the ready flag and
 * posts a DWMEvent. A DWMEvent of type 8003 starts a search for one password or for all local
 * passwords, and close wipes the stored results and the search time.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.data.LocalUserDataRepo;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.helper.SearchPasswordHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.MyPref;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class SearchPasswordRepository {
  private static final MyLogger Log = new MyLogger(
      LoggerFactory.getLogger(SearchPasswordRepository.class), "[DWM][Search][Repository] ");
  private static SearchPasswordRepository instance;
  private SearchPasswordRemoteSource remoteSource;
  private PasswordHashDAO passwordHashDAO;
  private LocalUserDataRepo localUserDataRepo;
  /**
   * In-memory copy of the stored compromised hashes, refreshed by notifyClientReady and close; it
   * is null until one of these runs, so lookups return false before then.
   */
  private List<PasswordHash> compromizedPasswordHashes;
  private boolean repositoryReady = false;
  private Context context;

  /**
   * Preference file and key that hold the time of the last finished search, in seconds since the
   * epoch; a value of 0 makes needToSearchPassword return true.
   */
  private final String CONFIG_NAME = "search_time";
  private final String SEARCH_TIME_KEY = "search_timestamp";
  /**
   * Minimum whole days between searches; needToSearchPassword compares it with an integer day
   * count.
   */
  private final long THRESHOLD = 1L; // Unit: day

  private SearchPasswordRepository(Context context) {
    this.context = context;
    this.passwordHashDAO = SearchPasswordDatabase.getInstance(context).passwordHashDAO(context);
    this.localUserDataRepo = LocalUserDataRepo.getInstance(context);
    this.remoteSource = SearchPasswordRemoteSource.getInstance(context);
    // Replaces any callback on the shared remote source, so results reach this repository until
    // another one is built.
    this.remoteSource.setCallback(
        new SearchPasswordRemoteSource.Callback() {
          @Override
          public void onFinishPasswordHash() {
            recordSearchTimestamp();
            notifyClientReady();
          }

          @Override
          public void onUpdatePasswordHash(String hashValue, boolean foundInDB, String attr) {
            // Only found hashes are written; a hash reported as not found leaves nothing in the
            // table, so a later search sends it again.
            if (foundInDB) {
              PasswordHash hashElement = new PasswordHash(hashValue);
              hashElement.setFound(true);
              hashElement.setAttr(attr);

              passwordHashDAO.insert(hashElement);
            }
          }

          @Override
          public void onFatalError(boolean value) {
            // The search time is not recorded, so the next open searches again.
            notifyClientReady();
          }
        });

    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  public static SearchPasswordRepository getInstance(Context context) {
    if (instance == null) {
      instance = new SearchPasswordRepository(context);
    }

    return instance;
  }

  /**
   * Linear scan comparing hash strings with equals; an empty list returns false.
   */
  private boolean listContains(List<PasswordHash> sourceList, String hashValue) {
    for (PasswordHash element : sourceList) {
      if (element.getHash().equals(hashValue)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Reloads local user data synchronously, hashes each unique passcard password, and keeps only
   * the hashes not already stored as compromised, e.g. five passwords with two stored hashes leave
   * three to search.
   */
  private List<String> loadNonCachedPasswordHashes() {
    localUserDataRepo.reloadDataSync();
    List<String> passwordList = localUserDataRepo.getPasscardUniquePasswords();

    SearchPasswordHelper sph = SearchPasswordHelper.getInstance(context);
    List<String> passwordHashes = sph.genPasswordHashes(passwordList);

    List<String> nonCachedPasswords = new ArrayList<>();
    List<PasswordHash> dbPasswordHashes = passwordHashDAO.getCompromisedHashes();

    for (String pwdHash : passwordHashes) {
      if (!listContains(dbPasswordHashes, pwdHash)) {
        nonCachedPasswords.add(pwdHash);
      }
    }

    return nonCachedPasswords;
  }

  /**
   * Returns false without a context. Elapsed seconds are divided by 86400 with integer division,
   * so 23 hours gives 0 days and no search, while 25 hours gives 1. The stored time is reset to 0
   * before that search, so if it ends in a fatal error the next call searches again.
   */
  private boolean needToSearchPassword() {
    if (context == null) {
      return false;
    }

    MyPref pref = new MyPref(context, CONFIG_NAME);
    long latestSearchTimestamp = pref.read(SEARCH_TIME_KEY, 0L);

    if (latestSearchTimestamp == 0L) {
      return true;
    } else {
      long currentTime = System.currentTimeMillis() / 1000;
      long daysBetweenSearch = ((currentTime - latestSearchTimestamp) / (24 * 60 * 60));

      if (daysBetweenSearch < THRESHOLD) {
        return false;
      } else {
        pref.write(SEARCH_TIME_KEY, Long.valueOf(0L));
        return true;
      }
    }
  }

  /**
   * Runs on whichever thread finished the search, and EventBus delivers the 8004 event to POSTING
   * subscribers on that same thread.
   */
  private void notifyClientReady() {
    compromizedPasswordHashes = passwordHashDAO.getCompromisedHashes();

    repositoryReady = true;

    // 8004: search password breach ready
    EventBus.getDefault().post(new DWMEvent(8004, null));
    Log.info("post TYPE_SEARCH_PASSWORD_BREACH_READY");
  }

  /**
   * Stored in seconds, the unit needToSearchPassword compares against.
   */
  private void recordSearchTimestamp() {
    if (context != null) {
      MyPref pref = new MyPref(context, CONFIG_NAME);
      long currentTime = (System.currentTimeMillis() / 1000);
      pref.write(SEARCH_TIME_KEY, Long.valueOf(currentTime));
    }
  }

  /**
   * Clears the whole search_time preference file, so the next needToSearchPassword call reads 0
   * and returns true.
   */
  private void resetSearchTimestamp() {
    if (context != null) {
      MyPref pref = new MyPref(context, CONFIG_NAME);
      pref.clear();
    }
  }

  /**
   * Searches one password unless it is empty, hashes to an empty value, or is already stored as
   * compromised. The single hash is below BATCH_SIZE, so one request goes out, and on success the
   * finish callback records a new search time.
   */
  private void searchRemoteHashWithPassword(String password) {
    if (TextUtils.isEmpty(password)) {
      return;
    }

    String passwordHash = SearchPasswordHelper.getInstance(context).genPasswordHash(password);
    if (TextUtils.isEmpty(passwordHash)) {
      return;
    }

    List<String> searchHash = new ArrayList<>();
    searchHash.add(passwordHash);

    List<PasswordHash> passwordHashes = passwordHashDAO.getCompromisedHashes();
    if (!CommonUtils.isListEmpty(passwordHashes)) {
      for (PasswordHash passwordHash1 : passwordHashes) {
        if (passwordHash1.getHash().equals(passwordHash)) {
          return;
        }
      }
    }

    List<PasswordHash> searchInput = new ArrayList<>();
    searchInput.add(new PasswordHash(passwordHash));

    remoteSource.setUserPasswordHashesForComparing(searchInput);
    remoteSource.serarchPasswordLeaks(searchHash);
  }

  private void searchRemoteHashesWithUpdatedLocalPasswords() {
    List<String> passwordHashes = loadNonCachedPasswordHashes();

    // An empty list means no request and no finish callback, so notifyClientReady is called
    // directly on this path.
    if (passwordHashes.size() == 0) {
      Log.info("The user has no new passcard hash.");
      notifyClientReady();
      return;
    }

    List<PasswordHash> searchInput = new ArrayList<>(passwordHashes.size());
    for (String hash : passwordHashes) {
      searchInput.add(new PasswordHash(hash));
    }

    // The compare list must be set before the search call, since the response is matched against
    // it.
    remoteSource.setUserPasswordHashesForComparing(searchInput);
    remoteSource.serarchPasswordLeaks(passwordHashes);
  }

  /* Close repository */
  public void close() {
    repositoryReady = false;
    resetSearchTimestamp();
    passwordHashDAO.purgeAll();
    compromizedPasswordHashes = passwordHashDAO.getCompromisedHashes();

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

    instance = null;
  }

  /**
   * Hashes the raw password with the same helper used for searches, so the value can be compared
   * with stored hashes.
   */
  public boolean isPasswordCompromized(String rawPassword) {
    if (TextUtils.isEmpty(rawPassword)) {
      return false;
    }

    String hashValue = SearchPasswordHelper.getInstance(context).genPasswordHash(rawPassword);
    return isPasswordHashCompromized(hashValue);
  }

  /**
   * Checks only the in-memory copy, never the remote service; null entries and entries with an
   * empty hash are skipped.
   */
  public boolean isPasswordHashCompromized(String passwordHash) {
    if (!TextUtils.isEmpty(passwordHash) && compromizedPasswordHashes != null) {
      for (PasswordHash pwd_hash : compromizedPasswordHashes) {
        if (pwd_hash != null && !TextUtils.isEmpty(pwd_hash.getHash()) &&
            pwd_hash.getHash().equals(passwordHash)) {
          return true;
        }
      }

      Log.debug("Hash not found, need to query from IDS backend");
    }

    return false;
  }

  /**
   * Runs on the posting thread, so a full search started here, including its synchronous data
   * reload, runs on that thread.
   */
  @Subscribe(threadMode = ThreadMode.POSTING)
  public void onEvent(DWMEvent event) {
    // 8003: search password with passcard
    if (event.getType() == 8003) {
      // The value is decrypted first; an empty value, or decrypted text that is not a serialized
      // field array, falls back to searching all local passwords.
      String encryptedPasswordString = event.mValue;
      if (!TextUtils.isEmpty(encryptedPasswordString)) {
        String decryptedPasswordString = CommonUtils.decryptString(
            context, encryptedPasswordString);
        if (decryptedPasswordString.startsWith("[{")) {
          // serialized Passcard password fields (JSONArray)
          SearchPasswordHelper sph = SearchPasswordHelper.getInstance(context);
          String rawPassword = sph.extractPasswordValueFromFields(decryptedPasswordString);
          searchRemoteHashWithPassword(rawPassword);
        } else {
          searchRemoteHashesWithUpdatedLocalPasswords();
        }
      } else {
        searchRemoteHashesWithUpdatedLocalPasswords();
      }
    }
  }

  /* start fetching user's Passcard passwords and checking passwords */
  public void open() {
    // When a search already ran within the last day, the stored results are simply reported as
    // ready.
    if (!needToSearchPassword()) {
      // search script started in current 24h
      // no need to search again, just notify caller
      notifyClientReady();
      return;
    }

    // The full search, including its synchronous data reload, runs on a new single-thread
    // executor, so open returns at once.
    Executors.newSingleThreadExecutor().execute(new Runnable() {
      @Override
      public void run() {
        Log.debug("start() -> fetchAndCheckLocalPasswords()");
        searchRemoteHashesWithUpdatedLocalPasswords();
      }
    });
  }

  /**
   * True once results have been loaded after a search or a skipped search; close sets it back to
   * false.
   */
  public boolean isRepositoryReady() {
    return repositoryReady;
  }
}
