/*
 * Checks how DownloadService rebuilds its in-memory tasks from rows saved with TaskDao, and how
 * pausing and deleting change those rows, the broadcasts and the shelf folders. Each test first
 * points the storage paths at this test's storage and deletes every row left behind. It then
 * writes rows directly, creates a fresh service and calls reloadTasks before acting on it.
 */
package com.bridefen.android.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.screen.phone.AppStoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The shelf's task rows (TaskDao) as the download service keeps them across restarts. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTasksTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The shelf of this test's storage (the storage paths are static, set in the first test). */
	@Before
	public void shelfOfThisTest() {
		ShelfTasksTest.useThisTestsStorage(app);
		TaskDao dao = new TaskDao(app);
		List<TaskInfo> left = dao.findAll(); // the task database outlives a test
		// The null check ends the loop at once if findAll returns null.
		for (int i = 0; left != null && i < left.size(); i++) {
			dao.deleteTask(left.get(i));
		}
	}

	/**
	 * Also called by DownloadJobsTest. The static root is assigned under the external storage
	 * directory before AppStoragePaths.init runs.
	 */
	public static void useThisTestsStorage(Application app) {
		StoragePaths.rootDir = Environment.getExternalStorageDirectory() + "/bridefen/";
		AppStoragePaths.init(app);
	}

	/**
	 * Writes a row holding only id, name and state, e.g. saved(7, FINISHED) stores "book7" as
	 * finished.
	 */
	private TaskInfo saved(int id, DownloadState state) {
		TaskInfo task = new TaskInfo();
		task.setTaskId(id);
		task.setName("book" + id);
		task.setState(state);
		new TaskDao(app).saveBinding(task);
		return task;
	}

	@Test
	public void aRestartedServiceFindsTheStoredTasksWithTheirStates() {
		saved(7, DownloadState.FINISHED);
		saved(8, DownloadState.STOPPED);

		DownloadService service = Robolectric.setupService(DownloadService.class);
		// After reloading, getDownloadInfos is keyed by task id, and getDownloadTasks lists only
		// the finished task: 7, not the stopped 8. An id with no row, 9, reports status -1.
		service.reloadTasks();

		assertTrue(service.getDownloadInfos().get(7).isFinished());
		assertEquals(DownloadState.STOPPED.getValue(), service.getDownloadInfos().get(8).getTask().getState());
		List<TaskInfo> finished = service.getDownloadTasks();
		assertEquals(1, finished.size());
		assertEquals(7, finished.get(0).getTaskId());
		assertTrue(TaskDao.isFinished(app, 7));
		assertEquals(-1, TaskDao.getStatus(app, 9));
	}

	@Test
	public void pausingAStoredTaskStopsItAndTellsTheScreens() {
		saved(5, DownloadState.STARTED);
		DownloadService service = Robolectric.setupService(DownloadService.class);
		service.reloadTasks();

		// Pausing writes STOPPED to the row and sends one broadcast carrying download_status 4 and
		// the task's id as pkg_id.
		service.pauseTask(5);

		assertEquals(DownloadState.STOPPED.getValue(), TaskDao.getStatus(app, 5));
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("broadcast_action_download_status", sent.getAction());
		assertEquals(4, sent.getIntExtra("download_status", 0));
		assertEquals(5, sent.getIntExtra("pkg_id", 0));
	}

	@Test
	public void deletingAnUnpackedTaskRemovesItsRowAndAllOfItsShelfFolder() throws Exception {
		TaskInfo task = saved(6, DownloadState.FINISHED);
		// The task is marked unpacked, and its folder gets three subfolders each holding a file,
		// so the delete must remove the whole tree along with the row and the in-memory entry.
		TaskDao.updateExtract(app, task, true);
		File folder = new File(AppStoragePaths.getShelfPath() + "6");
		for (String dir : new String[] {"text", "images", "media"}) {
			assertTrue(new File(folder, dir).mkdirs());
			assertTrue(new File(folder, dir + "/1").createNewFile());
		}
		DownloadService service = Robolectric.setupService(DownloadService.class);
		service.reloadTasks();

		service.deleteTask(app, task);

		assertFalse(TaskDao.isSaved(app, 6));
		assertFalse(folder.exists());
		assertEquals(null, service.getDownloadInfos().get(6));
	}
}
