package eu.sellalin.ineoprint.ui.mail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 메일 리스트에 해당하는 정보를 그리기 위한 ArrayAdapter를 상속한 메일 어댑터.
 * @see ArrayAdapter
 */
public class MailAdapter extends ArrayAdapter {
	/**
	 * Caches a row's child views in its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		TextView senderView;
		TextView subjectView;
		TextView dateView;
		ImageView imageView;
		ImageView attachView;
	}

	public ArrayList<HashMap<Integer, Boolean>> selectionMaps = new ArrayList<HashMap<Integer, Boolean>>();

	protected Context context;
	protected List<MailMessage> mails;
	protected Resources resources;
	protected Bitmap readIcon;
	protected Bitmap unreadIcon;

	private int selectedPosition = -1;

	private LayoutInflater inflater;
	/**
	 * Cached list size reported by getCount. It must change together with mails, as setMails does.
	 */
	private int count;

	//	 초기 목록 구성시에 여기에 위치된 선택된 항목을 적용시키기 위해 사용된다.
	private ArrayList<Integer> pendingSelection;
	//	 선택이 된 목록인지 아닌지에 대한 배열
	private boolean[] checkedItems;

	/**
	 * MailAdapter 객체 생성자.
	 * @param context 컨텍스트
	 * @param layoutResourceId 리스트 항목 레이아웃 파일 리소스 ID
	 * @param messages 리스트에 등록될 메일 같체 정보를 담은 MailMessage 리스트
	 */
	public MailAdapter(Context context, int layoutResourceId,
			ArrayList<MailMessage> messages) {
		super(context, layoutResourceId, messages);
		this.context = context;
		this.mails = messages;
		this.resources = this.context.getResources();
		this.readIcon = BitmapFactory.decodeResource(resources,
				R.drawable.list_icon_mail_done);
		this.unreadIcon = BitmapFactory.decodeResource(resources,
				R.drawable.list_icon_mail_yet);

		// A null list gives an adapter with zero rows.
		if (mails != null)
			count = mails.size();
		else
			count = 0;

		selectionMaps.clear();
		selectionMaps.add(new HashMap<Integer, Boolean>());
		selectionMaps.add(new HashMap<Integer, Boolean>());

		selectedPosition = -1;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 선택된 리스트 항목의 포지션을 설정한다.
	 * @param position 포지션
	 */
	public void setSelectedPosition(int position) {
		// A position at or past the list end resets the selection to -1. A negative position
		// passes the check and is stored as given.
		this.selectedPosition = -1;

		if (mails != null && mails.size() > position)
			this.selectedPosition = position;
	}

	/**
	 * 선택되어진 리스트 객체의 아이템을 반환한다.
	 * @param position 포지션
	 * @return Object 선택된 리스트 객체
	 */
	@Override
	public Object getItem(int position) {
		return getMail(position);
	}

	/**
	 * 리스트에 등록된 비트맵 파일들을 재활용한다.
	 */
	public void recycleBitmaps() {
		if (readIcon != null) {
			readIcon.recycle();
			readIcon = null;
		}
		if (unreadIcon != null) {
			unreadIcon.recycle();
			unreadIcon = null;
		}
	}

	/**
	 * 리스트 항목을 갱신한다.
	 * 변경된 리스트 데이터를 다시 등록함으로써 리스트 항목을 갱신한다.
	 * @param mails 리스트 데이터로 사용될 MailMessage 리스트
	 */
	public void setMails(ArrayList<MailMessage> mails) {
		if (this.mails != null || mails != null) {
			this.mails = mails;
			// Every reload clears the selected position and all checked marks. A pending selection
			// is applied once against the new list and then dropped. For example, pending [0, 2]
			// on five mails marks rows 0 and 2.
			count = (this.mails != null) ? this.mails.size() : 0;
			selectedPosition = -1;

			checkedItems = null;
			if (count > 0) {
				// An empty list gets no array, so toggleSelection then fails and hasSelection
				// returns false.
				checkedItems = new boolean[mails.size()];
			}

			if (pendingSelection != null) {
				this.toggleSelections(pendingSelection);
				pendingSelection = null;
			}
		}
	}

	/**
	 * 포함된 리스트 항목의 개수 반환.
	 */
	@Override
	public int getCount() {
		return count;
	}

	/**
	 * 메일 정보를 담은 객체 반환.
	 * @param position 포지션
	 * @return MailMessage 메일정보를 담은 객체 반환
	 */
	public MailMessage getMail(int position) {
		if (this.mails != null) {
			return this.mails.get(position);
		}
		return null;
	}

	/**
	 * 해당 포지션의 반환.
	 * @param position 포지션
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across setMails.
		return position;
	}

	/**
	 * 리스트의 포지션에 해당되는 항목의 뷰를 반환한다.
	 * @param position 포지션
	 * @param convertView 기존의 뷰
	 * @param parent 부모 객체 그룹
	 * @return View 항목의 뷰 객체
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mail_item, null);
			holder = new ViewHolder();
			holder.senderView = (TextView) convertView.findViewById(R.id.mail_item_sender);
			holder.subjectView = (TextView) convertView.findViewById(R.id.mail_item_subject);
			holder.dateView = (TextView) convertView.findViewById(R.id.mail_item_date);
			holder.imageView = (ImageView) convertView.findViewById(R.id.mail_item_img);
			holder.attachView = (ImageView) convertView.findViewById(R.id.mail_item_attach);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// position must be below count. Rows read mails directly, not through getMail.
		MailMessage mail = mails.get(position);

		if (mail != null) {
			holder.senderView.setText(mail.from);
			holder.subjectView.setText(mail.subject);
			holder.dateView.setText(mail.date);

			// if mail has attachment..
			if (mail.attachment == 1) {
				holder.attachView.setVisibility(View.VISIBLE);
			} else {
				holder.attachView.setVisibility(View.INVISIBLE);
			}

			// A flag of 1 shows the read icon. Any other value shows the unread icon.
			if (mail.flag == 1) {
				holder.imageView.setImageBitmap(readIcon);
			} else {
				holder.imageView.setImageBitmap(unreadIcon);
			}
			
			if (checkedItems != null) {
				if (checkedItems[position]) {
					convertView.setBackgroundColor(convertView.getResources().getColor(R.color.mail_list_selected));
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}	
			}
		}

		return convertView;
	}

	/**
	 * 요청된 위치의 편집 모드의 선택 사항을 토글한다.
	 * @param position 포지션
	 * @return boolean 설정성공 여부 - true : 성공, false : 실패
	 */
	public boolean toggleSelection(int position) {
		boolean success = false;

		// A position at or past the array length returns false and changes nothing.
		if (checkedItems != null && checkedItems.length > position) {
			boolean value = checkedItems[position];
			checkedItems[position] = (!value ? true : false);
			success = true;
		}
		return success;
	}

	/**
	 * 얾데이트된 배열의 요청된 포지션 항목을 선택한다.
	 * @param positions 포지션 리스트 객체
	 */
	public void toggleSelections(ArrayList<Integer> positions) {
		// Each entry flips its row, so a position listed twice ends unchanged.
		if (positions != null) {
			for (int position : positions) {
				toggleSelection(position);
			}
		}
	}

	/**
	 * 어댑터의 현재 데이터셋에서 하나 이상의 항목이 선택되었는지 판별한다.
	 * @return boolean 한개 이상의 항목 선택 여부 - true : 선택 , false : 미선택
	 */
	public boolean hasSelection() {
		boolean value = false;

		if (checkedItems != null) {

			for (boolean item : checkedItems) {
				if (item == true) {
					value = true;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * 현재 데이터셋에서 결과적으로 선택된 데이터셋을 반환한다.
	 */
	public ArrayList<Integer> getSelectedPositions() {
		// Positions come back in ascending order. For example, checked [false, true, true] gives
		// [1, 2].
		ArrayList<Integer> selection = new ArrayList<Integer>();
		if (checkedItems != null) {
			int i = 0;

			for (boolean item : checkedItems) {
				if (item == true)
					selection.add(i);
				i += 1;
			}
		}
		return selection;
	}

	/**
	 * 첫번째 생성 때에만 유용한다.
	 * @param items 아이템 리스트 객체
	 */
	public void setPendingSelection(ArrayList<Integer> items) {
		// Takes effect only at the next setMails call, which applies it and then clears it.
		pendingSelection = items;
	}
}
