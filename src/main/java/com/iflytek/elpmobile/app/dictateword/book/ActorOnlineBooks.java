/*
 * Fills three filter spinners from the local grade, publisher and volume tables, each with a
 * header row at position 0. It then builds the book-list address from the codes of the selected
 * rows and fetches it over HTTP. The reply comes back through update(), which parses the JSON
 * array into books, hands them to Director and shows Director's online list in the grid.
 * mLoadedUrl and mBooksTask tie the request path together: a new request cancels the pending one,
 * and selection events only cause a request when they change the address.
 */
package com.iflytek.elpmobile.app.dictateword.book;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellOnlineBookDownload;
import com.iflytek.elpmobile.app.dictateword.unit_word.adapter.GradeAdapter;
import com.iflytek.elpmobile.app.dictateword.unit_word.adapter.PublishAdapter;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.book.dao.BookDetailHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.GradeHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.PublisherHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.VolumeHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.CategoryInfo;
import com.iflytek.elpmobile.logicmodule.book.model.GradeInfo;
import com.iflytek.elpmobile.logicmodule.book.model.PublisherInfo;
import com.iflytek.elpmobile.logicmodule.book.model.VolumeInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.UrlBiz;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * The online book store inside SceneBookMain: the server's books in a grid, narrowed by grade,
 * publisher and volume. The first entry of each filter list is its header and means "all". A
 * tap on a book opens its detail page.
 */
public class ActorOnlineBooks extends BaseActor implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener {

	private Spinner mGrade = null;
	private Spinner mPublisher = null;
	private Spinner mVolume = null;
	private OnlineBook_MainAdapter mBooksAdapter = null;
	/**
	 * Index 0 of each of these lists is the header row, so a spinner position is also an index
	 * into its list.
	 */
	private List<GradeInfo> mGrades = new ArrayList<GradeInfo>();
	private List<PublisherInfo> mPublishers = new ArrayList<PublisherInfo>();
	private List<VolumeInfo> mVolumes = new ArrayList<VolumeInfo>();
	/**
	 * Address of the latest request; onItemSelected compares a freshly built address with it to
	 * tell a real filter change from a repeat.
	 */
	private String mLoadedUrl = null;
	/**
	 * Handle of the latest request, kept so that the next one can cancel it.
	 */
	private TaskHandle mBooksTask = null;

	public ActorOnlineBooks(SceneBookMain scene) {
		super(scene);
		mResourceId = R.layout.online_booklist;
	}

	@Override
	public void onLoadView() {
		// mBooksAdapter doubles as the marker that the views and listeners are set up, so later
		// loads skip this block and only fetch the books again.
		if (mBooksAdapter == null) {
			mGrade = (Spinner) findViewById(R.id.grade_id);
			mPublisher = (Spinner) findViewById(R.id.publish_id);
			mVolume = (Spinner) findViewById(R.id.volume_id);
			loadGrades();
			loadPublishers();
			loadVolumes();
			mGrade.setOnItemSelectedListener(this);
			mPublisher.setOnItemSelectedListener(this);
			mVolume.setOnItemSelectedListener(this);

			mBooksAdapter = new OnlineBook_MainAdapter(getContext());
			GridView grid = (GridView) findViewById(R.id.onlineBooks_list);
			grid.setAdapter(mBooksAdapter);
			grid.setOnItemClickListener(this);
			setOnClickListener(R.id.online_books_goback);
			setOnClickListener(R.id.online_books_refresh);
		}
		// Runs on every load, so returning to this actor fetches the list again with the current
		// filters.
		loadBooks();
		super.onLoadView();
	}

	private void loadGrades() {
		// The helper's list is changed in place: a blank GradeInfo goes first as the header, so
		// real grades start at position 1.
		mGrades = new GradeHelper().getGrades(GlobalVariables.getApplicationId());
		mGrades.add(0, new GradeInfo());
		GradeAdapter adapter = new GradeAdapter();
		adapter.setGradeList(mGrades);
		mGrade.setAdapter(adapter);
	}

	private void loadPublishers() {
		mPublishers = new PublisherHelper().getPublishers(GlobalVariables.getApplicationId());
		mPublishers.add(0, new PublisherInfo());
		PublishAdapter adapter = new PublishAdapter();
		adapter.setPublisherList(mPublishers);
		mPublisher.setAdapter(adapter);
	}

	private void loadVolumes() {
		mVolumes = new VolumeHelper().getVolumes(GlobalVariables.getApplicationId());
		VolumeInfo header = new VolumeInfo();
		// The volume header is given a name here, and the rows are drawn by a plain ArrayAdapter,
		// which uses each item's toString().
		header.setName("册别");
		mVolumes.add(0, header);
		mVolume.setAdapter(new ArrayAdapter<VolumeInfo>(getContext(),
				android.R.layout.simple_spinner_item, mVolumes));
	}

	/**
	 * Position 0 is the header and gives an empty code, meaning no filter; any other position
	 * gives that row's code, e.g. position 2 gives list.get(2).getCode().
	 */
	private static String getCode(List<? extends CategoryInfo> list, Spinner spinner) {
		int pos = spinner.getSelectedItemPosition();
		return pos > 0 ? list.get(pos).getCode() : "";
	}

	/**
	 * Asks the server for the books that the selected filters allow.
	 */
	private void loadBooks() {
		mLoadedUrl = getBooksUrl();
		// a reply for the filters chosen before must not replace this one
		if (mBooksTask != null) {
			mBooksTask.cancelTask();
		}
		// The reply is picked up later in update() through
		// NetworkStatusControllor.getResult(this).
		mBooksTask = HTTPUtils.httpGet(mLoadedUrl, new NetworkStatusControllor(0, this));
	}

	private String getBooksUrl() {
		// Codes go in the order publisher, grade, volume; a spinner left on its header contributes
		// an empty string.
		return UrlBiz.getInstance().getUrl(ConstDef.URL_BOOKLIST, new String[] { getCode(mPublishers, mPublisher),
				getCode(mGrades, mGrade), getCode(mVolumes, mVolume) });
	}

	@Override
	public IActorResult update() throws JSONException {
		// No result to handle yet, so nothing changes.
		TaskInfo result = NetworkStatusControllor.getResult(this);
		if (result == null) {
			return null;
		}
		List<BookInfo> books = null;
		// A failed request, an empty reply and a reply parseBooks rejects all end in the same
		// toast; an empty JSON array is not an error and yields an empty list, which clears the
		// grid.
		if (result.getStatus() == NetworkStatus.Success && !result.isEmpty()) {
			books = parseBooks(result.getResult());
		}
		if (books == null) {
			Toast.makeText(getContext(), NetworkStatusControllor.getMessage(getContext(), result,
					"获取在线课本"), Toast.LENGTH_SHORT).show();
			return null;
		}
		// The grid shows the list Director returns after loading, not the parsed list itself.
		Director.getInstance().loadOnlineBooks(books);
		mBooksAdapter.setBooklist(Director.getInstance().getOnlineBooks());
		mBooksAdapter.notifyDataSetChanged();
		return null;
	}

	/**
	 * Each entry of the reply has the fields of a book detail; null on a malformed reply.
	 */
	private static List<BookInfo> parseBooks(String text) {
		try {
			// A reply whose top value is not an array fails the cast, and any exception, including
			// an entry that is not an object, makes the whole result null.
			JSONArray array = (JSONArray) new JSONTokener(text).nextValue();
			List<BookInfo> books = new ArrayList<BookInfo>();
			BookDetailHelper helper = new BookDetailHelper();
			for (int i = 0; i < array.length(); i++) {
				// Entries the helper cannot parse are skipped, so the list may be shorter than the
				// array.
				if (helper.parseJson(array.getJSONObject(i).toString())) {
					books.add(helper.getBookDetailInfo());
				}
			}
			return books;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * When a sync of volumes, publishers or grades succeeds, that spinner's rows are rebuilt from
	 * its table; the method returns false in every case.
	 */
	public boolean handleMessage(Context context, int msgCode, Object msgContent) {
		switch (msgCode) {
		case ConstDef.SYN_SUCC_Volume:
			loadVolumes();
			break;
		case ConstDef.SYN_SUCC_Publisher:
			loadPublishers();
			break;
		case ConstDef.SYN_SUCC_Grade:
			loadGrades();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// the spinners also report their first selection, which changes no filter
		if (!getBooksUrl().equals(mLoadedUrl)) {
			loadBooks();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid's item view must carry its BookInfo as tag; the detail shell gets only the
		// book's id, under "bookId".
		BookInfo book = (BookInfo) view.getTag();
		Intent intent = new Intent(getContext(), ShellOnlineBookDownload.class);
		intent.putExtra("bookId", book.getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_books_goback:
			((SceneBookMain) getScene()).showMenu();
			break;
		case R.id.online_books_refresh:
			// Refresh always requests again, even with unchanged filters, cancelling any pending
			// request.
			loadBooks();
			break;
		default:
			break;
		}
	}

	@Override
	public String getActorName() {
		return "OnlineBooks";
	}
}
