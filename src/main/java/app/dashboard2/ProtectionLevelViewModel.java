package app.dashboard2;

import android.os.Looper;

import androidx.lifecycle.ViewModel;

import app.attrs.AppServices;
import q2.i_2;
import app.util.l_2;

public final class ProtectionLevelViewModel extends ViewModel {
  private final i_2<Integer> levelData;

  public ProtectionLevelViewModel() {
    // Starts from the saved protection level.
    levelData = new i_2<Integer>(AppServices.getSettings().getProtectionLevel());
  }

  /**
   * Picks the update call by whether the caller is on the main looper. The setting is saved in
   * both cases.
   */
  public final void setLevel(int level) {
    if (l_2.a(Looper.myLooper(), Looper.getMainLooper())) {
      levelData.o(level);
    } else {
      levelData.m(level);
    }

    AppServices.getSettings().setProtectionLevel(level);
  }

  public final i_2<Integer> getLevel() {
    return levelData;
  }
}
