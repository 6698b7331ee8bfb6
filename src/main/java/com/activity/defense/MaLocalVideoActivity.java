/*
 * Plays and deletes the video files kept in the local video directory. onCreate puts one RealView
 * player inside layout_video. It fills two parallel lists, full paths and names, from the
 * directory listing, so one list position indexes both. Tapping a row restarts playback on that
 * path and schedules audio to reopen. A long press stops playback and asks before deleting, and
 * the audio icon toggles sound. onDestroy cancels pending audio work and stops playback.
 */
package com.activity.defense;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterReplay;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.struct.StructNetInfo;
import com.view.CustomDialog;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;

public class MaLocalVideoActivity extends MaBaseActivity
{
	private LinearLayout m_layoutVideo;
	private RealView m_realView;
	private ImageView m_ivAudio;
	private ListView m_listView;
	/**
	 * Parallel to m_fileNames: index i in both lists comes from the same File.
	 */
	private ArrayList<String> m_filePathes;
	private ArrayList<String> m_fileNames;
	/**
	 * Set by the long press and read by the delete dialog's confirm handler.
	 */
	private String m_strFilePath;
	private String m_strFileName;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * One shared instance, so removeCallbacks can cancel an earlier pending post before a new one.
	 */
	private final Runnable m_openAudioRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			m_realView.openAudio();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_local_video);
		setTitle(R.string.setting_local_video);
		setBackButton();

		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_listView = (ListView) findViewById(R.id.lv_onlineFile);
		m_ivAudio = (ImageView) findViewById(R.id.iv_audio);

		createVideoView();

		m_filePathes = new ArrayList<String>();
		m_fileNames = new ArrayList<String>();
		File filePath = new File(MaApplication.getLocalVideoPath());
		File[] files = filePath.listFiles();
		// listFiles returns null when the directory can't be listed. No adapter is set then, and
		// the list stays empty.
		if (null != files)
		{
			for (int i = 0; i < files.length; i++)
			{
				File file = files[i];
				m_filePathes.add(file.getPath().toString());
				m_fileNames.add(file.getName().toString());
			}
			AdapterReplay adapter = new AdapterReplay(this, m_fileNames);
			m_listView.setAdapter(adapter);
		}

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (null != m_realView)
				{
					// Audio is closed and the current file stopped before switching, so only the
					// newly chosen file plays.
					m_realView.closeAudio();
					m_realView.stopPlayLocalFile();
					m_strFilePath = m_filePathes.get(position);
					m_realView.startPlayLocalFile(m_strFilePath);
					m_ivAudio.setImageResource(R.drawable.replay_open_audio);
					// Audio is reopened 500 ms after playback starts, posted with a delay so the UI
					// thread isn't blocked. The icon is set to "open" straight away.
					m_handler.removeCallbacks(m_openAudioRunnable);
					m_handler.postDelayed(m_openAudioRunnable, 500);
				}
			}
		});

		m_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Playback is stopped before the prompt. The chosen path and name go into fields
				// that the dialog's confirm handler reads.
				if (m_realView.isPlay())
				{
					m_realView.stopPlayLocalFile();
				}
				m_strFilePath = m_filePathes.get(position);
				m_strFileName = m_fileNames.get(position);
				delVideoDialog();
				return true;
			}
		});

		m_ivAudio.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_realView.isAudio())
				{
					// The icon changes only when RealView reports success, so a failed toggle
					// leaves the old icon showing.
					if (m_realView.closeAudio())
					{
						m_ivAudio.setImageResource(R.drawable.replay_close_audio);
					}
				}
				else
				{
					if (m_realView.openAudio())
					{
						m_ivAudio.setImageResource(R.drawable.replay_open_audio);
					}
				}
			}
		});
	}

	private void createVideoView()
	{
		m_realView = new RealView(this);
		m_realView.setNetInfo(new StructNetInfo());
		m_realView.setShowPlaySeekBar();
		m_realView.setShowBorder(false);
		m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * 删除录像提示框
	 */
	public void delVideoDialog()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_del) + " " + m_strFileName);

		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Deletes the file, drops both entries by value and rebuilds the adapter so the
				// row disappears. Names within one directory are unique, so each remove hits a
				// single entry.
				File file = new File(m_strFilePath);
				deleteFoder(file);
				m_filePathes.remove(m_strFilePath);
				m_fileNames.remove(m_strFileName);
				AdapterReplay adapter = new AdapterReplay(MaLocalVideoActivity.this, m_fileNames);
				m_listView.setAdapter(adapter);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Recursively deletes a file or a directory tree. A plain file returns delete's result. A
	 * directory deletes its children first, ignores their failures, and returns whether the
	 * directory itself was then removed. A path that doesn't exist returns true. Example: a
	 * directory holding one file loses the file, then itself, and returns true.
	 */
	public static boolean deleteFoder(File file)
	{
		if (file.exists())
		{ // 判断文件是否存在
			if (file.isFile())
			{ // 判断是否是文件
				return file.delete(); // 删除文件
			}
			else if (file.isDirectory())
			{ // 否则如果它是一个目录
				File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
				if (files != null)
				{
					for (int i = 0; i < files.length; i++)
					{ // 遍历目录下所有的文件
						deleteFoder(files[i]); // 把每个文件用这个方法进行迭代
					}
				}
			}
			// This runs for directories, after their contents are deleted.
			if (!file.delete())
			{ // 删除文件夹
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling the pending audio reopen keeps it from running on the player after the screen
		// is gone.
		m_handler.removeCallbacks(m_openAudioRunnable);
		if (null != m_realView)
		{
			m_realView.closeAudio();
			m_realView.stopPlayLocalFile();
		}
		super.onDestroy();
	}

}
