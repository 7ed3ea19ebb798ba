/*
 * One step of a download: enter does the work, and describe prints its name.
 */
package com.bridefen.android.online.state;

/**
 *状态机接口
 *
 */
public interface State {
  public void enter(DownloadTask cm);
  public void describe();
}
