/*
 * A copy, share and cancel bar shown over the reader while text is selected in a MyTextView. One
 * instance is kept per Context. showFor attaches the bar to Reader.currentLayout and remembers the
 * view; hide detaches it and forgets the view. Each button clears that view's selection and then
 * hides, so copy and share need showFor to have run first.
 */
package com.bridefen.android.reader.view.textview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Toast;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.dialog.ShareDialog;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.mainfile.ReaderManager;

public class SelectionMenu {
	public static SelectionMenu instance;
	private int menuTop;
	private View menuView = null;
	private Button copyButton;
	private Button cancelButton;
	private Button shareButton;
	/**
	 * View whose selection the buttons act on; null after hide.
	 */
	private MyTextView selectedView;
	
	public SelectionMenu(final Context context){
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();  
		menuView = inflater.inflate(R.layout.vc_reader_richtextview_menu, null);  
		copyButton = (Button) menuView.findViewById(R.id.vc_reader_copy);
		cancelButton = (Button) menuView.findViewById(R.id.vc_reader_cancle);
		shareButton = (Button) menuView.findViewById(R.id.vc_reader_share);
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
				// Copies the text that the view's last draw collected from its selection.
				clipboard.setText(selectedView.getText());
				selectedView.clearSelection();
				hide();
				Toast.makeText(context, context.getString(R.string.vc_reader_richview_copy_success), Toast.LENGTH_SHORT).show();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				// The selection reaches the share dialog under the key "CONTENT".
				extras.putString("CONTENT", selectedView.getText());
				ShareDialog shareDialog = new ShareDialog(context,R.style.shareDilog);
				shareDialog.bindEvent((Activity)context);
				shareDialog.setExtras(extras);
				shareDialog.show();
				selectedView.clearSelection();
				hide();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedView != null) {
					selectedView.clearSelection();
				}
				hide();
			}
		});
		// 30 scaled by screenDpi/160 and rounded: a ratio of 2 gives 60.5, truncated to 60.
		int tempMenuTop = (int) (30 * (ReaderManager.getInstance().screenDpi/160) + 0.5f);
		// menuTop is the larger of the two: with 60 and a display y of 100 it becomes 100; with 60
		// and 40 it stays 60.
		menuTop  = tempMenuTop <= ReaderManager.getInstance().getDisplayY() ? ReaderManager.getInstance().getDisplayY():tempMenuTop;
	}
	
	/**
	 * One menu per reader: a reader opened again gets a menu of its own.
	 */
	public static SelectionMenu getInstance(final Context context){
		// Compared by identity with the context the menu view was inflated from.
		if(instance == null || instance.menuView.getContext() != context){
			instance = new SelectionMenu(context);
		}
		return instance;
	}
	
	public void showFor(final MyTextView myTextView){
		// Only one view keeps a selection at a time; moving to another view clears the previous
		// one.
		if(selectedView != null && selectedView != myTextView){
			selectedView.clearSelection();
		}
		// Added once, full width at menuTop; later calls only change the selected view.
		if(Reader.currentLayout.indexOfChild(menuView) == -1){
			Reader.currentLayout.addView(menuView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT,0,menuTop));
		} 
		selectedView = myTextView;
	}
	
	public void hide(){
		// Does not clear the view's selection; the buttons do that before calling hide.
		selectedView = null;
		Reader.currentLayout.removeView(menuView);
	}

	public MyTextView getSelectedView() {
		return selectedView;
	}

	public void setSelectedView(MyTextView selectedView) {
		this.selectedView = selectedView;
	}
	
	
	
}
