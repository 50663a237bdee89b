/*
 * Implements CampaignDao on a Room database. Each single-table write runs a prepared adapter or
 * statement inside its own transaction. Each blocking read binds a pooled RoomSQLiteQuery, maps
 * the cursor to strings, ints or ReferralOffer objects, then closes the cursor and releases the
 * query. Inserts use INSERT OR IGNORE and updates use UPDATE OR ABORT, keyed by campaign_id, by
 * url, or by campaign_id plus referral_id. The interface's insertActive defaults therefore update
 * stored rows first and then insert, with conflicting inserts skipped. Those three defaults are
 * overridden only to wrap the whole sequence in one outer transaction, and the two observe methods
 * return LiveData that the invalidation tracker re-runs when the listed tables change.
 */
package app.campaign;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.referral.model.Campaign;
import app.referral.model.ReferralOffer;
import app.referral.model.Rewards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CampaignDaoImpl implements CampaignDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Campaign> __insertionAdapterOfCampaign;

  private final EntityInsertionAdapter<ReferralOffer> __insertionAdapterOfReferralOffer;

  private final EntityInsertionAdapter<Rewards> __insertionAdapterOfRewards;

  private final EntityDeletionOrUpdateAdapter<Campaign> __updateAdapterOfCampaign;

  private final EntityDeletionOrUpdateAdapter<ReferralOffer> __updateAdapterOfReferralOffer;

  private final EntityDeletionOrUpdateAdapter<Rewards> __updateAdapterOfRewards;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCampaigns;

  public CampaignDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapters bind fields to the ? placeholders in column order, null strings as SQL NULL
    // and ints as longs. OR IGNORE makes SQLite skip a row that violates a constraint instead of
    // failing the batch.
    this.__insertionAdapterOfCampaign = new EntityInsertionAdapter<Campaign>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Campaigns` (`campaign_id`,`code_limit`,`share_limit`,`applied_rewards`,`source_reward`,`guest_reward`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Campaign value) {
        if (value.getCampaignId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCampaignId());
        }
        stmt.bindLong(2, value.getCodeLimit());
        stmt.bindLong(3, value.getShareLimit());
        stmt.bindLong(4, value.getAppliedRewards());
        if (value.getSourceReward() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceReward());
        }
        if (value.getGuestReward() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGuestReward());
        }
      }
    };
    this.__insertionAdapterOfReferralOffer = new EntityInsertionAdapter<ReferralOffer>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Links` (`url`,`campaign_id`,`code`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReferralOffer value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getCampaignId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCampaignId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
      }
    };
    this.__insertionAdapterOfRewards = new EntityInsertionAdapter<Rewards>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Rewards` (`campaign_id`,`referral_id`,`count`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rewards value) {
        if (value.getCampaignId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCampaignId());
        }
        if (value.getReferralId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReferralId());
        }
        stmt.bindLong(3, value.getCount());
      }
    };
    // Update adapters bind the new values first and then the key again for the WHERE, so a
    // Campaign with id c1 binds c1 at positions 1 and 7. A null key binds NULL there, and = NULL
    // never matches, so that entity updates nothing. OR ABORT throws on a constraint violation,
    // which skips setTransactionSuccessful in the calling method and rolls the whole batch back.
    this.__updateAdapterOfCampaign = new EntityDeletionOrUpdateAdapter<Campaign>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Campaigns` SET `campaign_id` = ?,`code_limit` = ?,`share_limit` = ?,`applied_rewards` = ?,`source_reward` = ?,`guest_reward` = ? WHERE `campaign_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Campaign value) {
        if (value.getCampaignId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCampaignId());
        }
        stmt.bindLong(2, value.getCodeLimit());
        stmt.bindLong(3, value.getShareLimit());
        stmt.bindLong(4, value.getAppliedRewards());
        if (value.getSourceReward() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceReward());
        }
        if (value.getGuestReward() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGuestReward());
        }
        if (value.getCampaignId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCampaignId());
        }
      }
    };
    // Links are found by url, so a link whose url changed matches no stored row here and has to
    // come in through insertLinks instead.
    this.__updateAdapterOfReferralOffer = new EntityDeletionOrUpdateAdapter<ReferralOffer>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Links` SET `url` = ?,`campaign_id` = ?,`code` = ? WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReferralOffer value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getCampaignId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCampaignId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
      }
    };
    // Rewards are found by campaign_id and referral_id at positions 4 and 5, so for a matched row
    // only count actually changes.
    this.__updateAdapterOfRewards = new EntityDeletionOrUpdateAdapter<Rewards>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Rewards` SET `campaign_id` = ?,`referral_id` = ?,`count` = ? WHERE `campaign_id` = ? AND `referral_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rewards value) {
        if (value.getCampaignId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCampaignId());
        }
        if (value.getReferralId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReferralId());
        }
        stmt.bindLong(3, value.getCount());
        if (value.getCampaignId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCampaignId());
        }
        if (value.getReferralId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReferralId());
        }
      }
    };
    // Compiled once and reused across deleteAllCampaigns calls through acquire and release.
    this.__preparedStmtOfDeleteAllCampaigns = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Campaigns";
        return _query;
      }
    };
  }

  /**
   * Returns every campaign_id in no defined order. A NULL id becomes a null entry, so the list
   * size equals the row count. The insertActiveLinks and insertActiveRewards defaults filter
   * against this list.
   */
  @Override
  public List<String> getCampaignIds() {
    final String _sql = "SELECT campaign_id FROM Campaigns";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor and null means no cancellation signal; the finally block has
    // to close the cursor and release the pooled query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs one keyed UPDATE per link inside one transaction. Links with no stored url change
   * nothing, which is why insertActiveLinks follows this with insertLinks.
   */
  @Override
  public void replaceLinks(final List<ReferralOffer> campaigns) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReferralOffer.handleMultiple(campaigns);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sums count over the campaign's Rewards rows, so counts 2 and 5 give 7. When no row matches,
   * SUM returns NULL, which is delivered as a null Integer. The argument is bound once here and
   * kept for every re-run.
   */
  @Override
  public LiveData<Integer> observeRewardCount(final String campaignId) {
    final String _sql = "SELECT SUM(count) FROM Rewards WHERE campaign_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (campaignId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campaignId);
    }
    // Only writes to Rewards trigger a re-run; false runs the callable outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Rewards"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only when the callable is collected, because every re-run reuses the bound
      // statement; releasing it inside call would break the next re-run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Wraps the default filter, update and insert in one transaction, so the campaign id read and
   * both writes commit or roll back together; the inner methods' begin and end calls nest inside
   * it. For example, with stored campaigns {c1} and incoming links for c1 and c2, only the c1 link
   * is written.
   */
  @Override
  public void insertActiveLinks(final List<ReferralOffer> links) {
    __db.beginTransaction();
    try {
      CampaignDao.super.insertActiveLinks(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCampaigns() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCampaigns.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCampaigns.release(_stmt);
    }
  }

  /**
   * Adds one ? per id, so [a, b, c] gives NOT IN (?,?,?), and the statement is compiled on each
   * call because the placeholder count varies. An empty list gives NOT IN (), which SQLite treats
   * as an empty set, so every campaign is deleted. A null id makes NOT IN yield NULL for every
   * unlisted row, so then no row is deleted.
   */
  @Override
  public void deleteCampaignsNotIn(final List<String> campaignIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Campaigns WHERE campaign_id NOT IN (");
    StringUtil.appendPlaceholders(_stringBuilder, campaignIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : campaignIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Picks a link of a campaign whose applied_rewards is below 3. The link's code must not be the
   * referral_id of a reward that has reached its campaign's share_limit or that belongs to a
   * campaign with applied_rewards of 3 or more. For example, with share_limit 5 and
   * applied_rewards 1, a code with reward count 4 qualifies and one with count 5 does not. Only
   * the first row is read and there is no ORDER BY, so among several candidates SQLite decides
   * which comes back; when there is no candidate the result is null.
   */
  @Override
  public ReferralOffer getAvailableLink() {
    final String _sql = "SELECT Links.* FROM Links INNER JOIN Campaigns ON Links.campaign_id = Campaigns.campaign_id  WHERE Links.code NOT IN (SELECT Rewards.referral_id FROM Rewards INNER JOIN Campaigns ON Rewards.campaign_id = Campaigns.campaign_id WHERE Rewards.count >= Campaigns.share_limit OR Campaigns.applied_rewards >= 3) AND Campaigns.applied_rewards < 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order of Links.* does not matter; a missing column
      // throws IllegalArgumentException.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final ReferralOffer _result;
      if(_cursor.moveToFirst()) {
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpCampaignId;
        if (_cursor.isNull(_cursorIndexOfCampaignId)) {
          _tmpCampaignId = null;
        } else {
          _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
        }
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        _result = new ReferralOffer(_tmpUrl,_tmpCampaignId,_tmpCode);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * OR IGNORE skips rewards that hit a constraint conflict rather than overwriting them;
   * updateRewards is the path that changes stored counts.
   */
  @Override
  public void insertRewards(final List<Rewards> rewards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRewards.insert(rewards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same outer-transaction wrapper, placed around the default that keeps only rewards whose
   * campaign_id is stored and then updates and inserts them.
   */
  @Override
  public void insertActiveRewards(final List<Rewards> rewards) {
    __db.beginTransaction();
    try {
      CampaignDao.super.insertActiveRewards(rewards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the keyed UPDATE for each reward in list order; an exception skips
   * setTransactionSuccessful, so none of the updates are kept.
   */
  @Override
  public void updateRewards(final List<Rewards> campaigns) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRewards.handleMultiple(campaigns);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the same query and mapping as getAvailableLink, re-run on any write to Links, Campaigns
   * or Rewards because all three feed the result.
   */
  @Override
  public LiveData<ReferralOffer> observeAvailableLink() {
    final String _sql = "SELECT Links.* FROM Links INNER JOIN Campaigns ON Links.campaign_id = Campaigns.campaign_id  WHERE Links.code NOT IN (SELECT Rewards.referral_id FROM Rewards INNER JOIN Campaigns ON Rewards.campaign_id = Campaigns.campaign_id WHERE Rewards.count >= Campaigns.share_limit OR Campaigns.applied_rewards >= 3) AND Campaigns.applied_rewards < 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Links","Campaigns","Rewards"}, false, new Callable<ReferralOffer>() {
      @Override
      public ReferralOffer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final ReferralOffer _result;
          if(_cursor.moveToFirst()) {
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpCampaignId;
            if (_cursor.isNull(_cursorIndexOfCampaignId)) {
              _tmpCampaignId = null;
            } else {
              _tmpCampaignId = _cursor.getString(_cursorIndexOfCampaignId);
            }
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            _result = new ReferralOffer(_tmpUrl,_tmpCampaignId,_tmpCode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Rewrites every column of each stored campaign, so a null source_reward or guest_reward on the
   * entity overwrites the stored value with NULL.
   */
  @Override
  public void updateCampaigns(final List<Campaign> campaigns) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCampaign.handleMultiple(campaigns);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLinks(final List<ReferralOffer> rewards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReferralOffer.insert(rewards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Blocking form of observeRewardCount that returns a primitive. SUM without GROUP BY always
   * yields one row, so the 0 branch is reached only for an empty cursor.
   */
  @Override
  public int getRewardCount(final String campaignId) {
    final String _sql = "SELECT SUM(count) FROM Rewards WHERE campaign_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (campaignId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campaignId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Delete, update and insert commit or roll back together. For example, with stored {c1, c2} and
   * incoming {c2, c3}, c1 is deleted, c2 is updated, and c3 is inserted, while c2's insert is
   * skipped if it conflicts.
   */
  @Override
  public void insertActiveCampaigns(final List<Campaign> campaigns) {
    __db.beginTransaction();
    try {
      CampaignDao.super.insertActiveCampaigns(campaigns);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCampaigns(final List<Campaign> campaigns) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCampaign.insert(campaigns);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClasses() {
    return Collections.emptyList();
  }
}
