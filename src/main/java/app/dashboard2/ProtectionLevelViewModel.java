/*
 * Holds the protection level as LiveData seeded from settings, and writes every new level both to
 * the LiveData and back to settings.
 */
package app.dashboard2;

import android.os.Looper;

import androidx.lifecycle.ViewModel;

import app.attrs.AppServices;
import androidx.lifecycle.MutableLiveData;
import kotlin.jvm.internal.Intrinsics;

public final class ProtectionLevelViewModel extends ViewModel {
  private final MutableLiveData<Integer> levelData;

  public ProtectionLevelViewModel() {
    levelData = new MutableLiveData<Integer>(AppServices.getSettings().getProtectionLevel());
  }

  public final void setLevel(int level) {
    // setValue is allowed only on the main thread, so calls from other threads use postValue,
    // which delivers the value later.
    if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
      levelData.setValue(level);
    } else {
      levelData.postValue(level);
    }

    AppServices.getSettings().setProtectionLevel(level);
  }

  public final MutableLiveData<Integer> getLevel() {
    return levelData;
  }
}
