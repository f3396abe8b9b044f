/*
 * Shows a unit's words, or a subset chosen by type_id, as swipeable pages and launches dictation
 * and word identification from them. The constructor reads book, unit, period name and start index
 * from the launching intent and loads the unit's words into mWordPack. onLoadView then lays out
 * the screen for the type, and setIndexNo builds the gallery from the pack getPacks picks.
 * GalleryListener makes one ActorWordDetailItem per page and loads its word through Director,
 * while GallerySelectedListener keeps mIndex and the counter in step. handleMessage rebuilds or
 * closes the screen on later messages, and per-word flags stay in mWordFlags until a WORD_HIDDEN
 * rebuild clears them.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.common_ui.ImageTextContentImageButton;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.paper_dictate.ShellPaperDictate;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.ShellPhoneDictate;
import com.iflytek.elpmobile.app.dictateword.word_identify.ShellWordIdentify;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordIdentifyHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.truba.touchgallery.GalleryWidget.GalleryPagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchCustomView;

/**
 * Acts as the screen's click listener and, through ActorHandle, gives AllWordHandle the current
 * activity and a Handler for database-insert results.
 */
public class ActorWordDetail extends BaseActor implements ActorHandle {

    /**
     * The constructor overwrites this start value with the intent's index, and page changes update
     * it afterwards.
     */
    private int mIndex = 1;

    private WordDetailPopupWindow mPopupWindow = null;

    /**
     * Stays 0 until setViewLayout reads type_id in onLoadView, so getPacks must not run before
     * that.
     */
    private int mViewType = 0;

    private String mName = "";

    private String mBookId = "";

    private String mUnitId = "";

    private String mTitle = "";

    /**
     * Page count of the adapter built by the latest setIndexNo; the page listener uses it for the
     * "(n/total)" text.
     */
    private int mSum = 0;

    private GalleryViewPager mGallery = null;

    private GalleryPagerAdapter mWordDetailAdapter = null;

    private TextView mTitleLayout = null;

    private LinearLayout mDetailBottom = null;

    private TextView percent = null;

    private BookInfo mBook = null;

    private UnitInfo mUnit = null;

    private WordLearnPack mWordPack = null;

    /**
     * Per-word booleans set and read through putWordFlag and getWordFlag; keys match through
     * WordInfo's equals and hashCode.
     */
    private Map<WordInfo, Boolean> mWordFlags = null;

    private int mInitial_Index = 0;

	private AllWordHandle mWordHandle = null;

	private Button setBtn = null;

    public ActorWordDetail(BaseScene scene) {
        super(scene);

        // mWordPack must exist before initValue, which adds the unit's words to it.
        mWordPack = new WordLearnPack();
        mWordFlags = new HashMap<WordInfo, Boolean>();
		mWordHandle = new AllWordHandle(this);

        initValue();
    }

    /**
     * Unit words are loaded only when unit_id is non-empty; otherwise mBook and mUnit stay null
     * and mWordPack stays empty.
     */
    private void initValue() {
        Intent intent = getContext().getIntent();
        mBookId = intent.getStringExtra("book_id");
        mUnitId = intent.getStringExtra("unit_id");
        mName = intent.getStringExtra("period_name");
        mInitial_Index = intent.getIntExtra("index", 0);
        mIndex = mInitial_Index;

        if (!StringUtils.isEmpty(mUnitId)) {
            mBook = Director.getInstance().getBook(mBookId);
            // The unit is looked up inside the book just fetched, so the book lookup has to come
            // first.
            mUnit = Director.getInstance().getUnit(mBook, mUnitId);
            mWordPack.addWords(Director.getInstance().getUnitWords(mBook, mUnit));
        }
    }

    public BookInfo getBookInfo() {
        return mBook;
    }

    public UnitInfo getUnitInfo() {
        return mUnit;
    }

    public String getBookId() {
        return mBookId;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public int getViewType() {
        return mViewType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both the back button and the jumpcheck button close the activity.
            case R.id.unitword_word_detail_back:
			case R.id.unitword_word_detail_jumpcheck:
                backWordListMain();
                break;
			case R.id.unitword_word_detail_set_btn:
				//弹出自由听写和真假听写的popupwindow
                showPaperPopupWindow();
                break;
			case R.id.unitword_word_detail_wordidentify:
				downloadOrOperate();
                break;
            case R.id.unitword_word_detail_phone_dictate:
				goToPhoneDictate();
                break;
            case R.id.unitword_word_detail_paper_dictate:
				goToPaperDictate();
                break;
            default:
                break;
        }
    }

    //自由听写和真假听写的popupwindow
    private void showPaperPopupWindow() {
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showPopWindow();
        } else if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Finishing the hosting activity is the only way back to the word list.
     */
    private void backWordListMain() {
        getContext().finish();
    }
    /**
     * Passes the same four extras the word-identification screen gets and starts the phone
     * dictation for a result under REQUEST_PHONE_DICTATE.
     */
    private void goToPhoneDictate() {
		Intent phoneIntent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", mBookId);
		data.putString("unit_id", mUnitId);
		data.putString("period_name", mName);
		data.putInt("type_id", mViewType);
		phoneIntent.putExtras(data);
		phoneIntent.setClass(getContext(), ShellPhoneDictate.class);

		startActivityForResult(phoneIntent, ConstDef.REQUEST_PHONE_DICTATE);
    }
    /**
     * Same extras as the phone dictation, but the activity is started for a result under
     * REQUEST_PAPER_DICTATE.
     */
    private void goToPaperDictate() {
		Intent paperIntent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", mBookId);
		data.putString("unit_id", mUnitId);
		data.putString("period_name", mName);
		data.putInt("type_id", mViewType);
		paperIntent.putExtras(data);
		paperIntent.setClass(getContext(), ShellPaperDictate.class);
		startActivityForResult(paperIntent, ConstDef.REQUEST_PAPER_DICTATE);
    }

	public void downloadOrOperate(){
		//查询数据库的词，是否为空。
		WordIdentifyHelper helper = new WordIdentifyHelper();
		// When the database has no words, identification does not open yet. Insertion starts, and
		// operate() runs only when INSERT_COMPLETED reaches getCurrentHandle.
		if(helper.allWordIsNull()){
			//true,为空，开始插入
			mWordHandle.startProgress_insert2DB();
		}else{
			//false,不为空，开始操作
			operate();
		}
	}

    /**
     * Unlike the two dictation screens, word identification is started without asking for a
     * result.
     */
    public void operate (){
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", mBookId);
		data.putString("unit_id", mUnitId);
		data.putString("period_name", mName);
		data.putInt("type_id", mViewType);
		intent.putExtras(data);
		intent.setClass(getContext(), ShellWordIdentify.class);
		startActivity(intent);
	}

    @Override
    public IActorResult update() throws JSONException {
        return null;
    }

    @Override
    public void onLoadView() {
        // setBtn has to be found before setViewLayout, because viewTypeChioce hides it for the
        // right and wrong word lists.
        setBtn = (Button) findViewById(R.id.unitword_word_detail_set_btn);  //自由听写真假听写code
		final ImageButtonEx backWordList = (ImageButtonEx) findViewById(R.id.unitword_word_detail_back); //回到词汇主页
        ImageTextContentImageButton btnPhoneDictate = (ImageTextContentImageButton) findViewById(R.id.unitword_word_detail_phone_dictate);  //跳入自由听写页面
        ImageTextContentImageButton btnPaperDictate = (ImageTextContentImageButton) findViewById(R.id.unitword_word_detail_paper_dictate);  //跳入真假听写页面
		ImageTextContentImageButton btnIdentify = (ImageTextContentImageButton) findViewById(R.id.unitword_word_detail_wordidentify);  //打开词汇辨认
		
        backWordList.setOnClickListener(this);
        setBtn.setOnClickListener(this);
        btnPhoneDictate.setOnClickListener(this);
        btnPaperDictate.setOnClickListener(this);
		btnIdentify.setOnClickListener(this);
 
        mGallery = (GalleryViewPager) findViewById(R.id.unitword_word_detail_item);
        // setViewLayout sets mViewType, which setIndexNo relies on when getPacks chooses the
        // words.
        setViewLayout();
        setIndexNo(mInitial_Index);  //初始化显示的那一项
        super.onLoadView();

        // Each call to onLoadView, including the rebuilds from handleMessage, creates and sets up
        // a new popup window.
        mPopupWindow = new WordDetailPopupWindow(getContext(), (this));
        mPopupWindow.onCreate();

    }

    private List<Object> getObjects(WordLearnPack pck) {
        return pck.getObjects();
    }

    public void setIndexNo(int index) {
        // The chosen view of the words; mWordPack keeps the words the next getPacks starts from.
        WordLearnPack pack = getPacks();
        // Each call replaces the adapter, so earlier pages are rebuilt through
        // GalleryListener.getView.
        mWordDetailAdapter = new GalleryPagerAdapter(getContext(), getObjects(pack), false);
        mWordDetailAdapter.setListener(new GalleryListener());
        mGallery.setAdapter(mWordDetailAdapter);

        // The gallery is given the index clamped only at 0; the upper clamp below applies only to
        // the counter text.
        if (index < 0) {
            index = 0;
        }
        mGallery.setCurrentItem(index);
        mSum = mWordDetailAdapter.getCount();
        // With 10 words and index 15 the counter reads "(10/10)"; with no words mSum is 0, the
        // index becomes -1 and the text reads "(0/0)".
        index = index > mSum - 1 ? mSum - 1 : index;
        //显示进度
        percent = (TextView) findViewById(R.id.unitword_word_detail_count);
        String sum = String.format("%s%d/%d%s", "(", (index + 1), mSum, ")");
        percent.setText(sum);
        mGallery.setOnPageChangeListener(new GallerySelectedListener());
    }

    private void setViewLayout() {
        // Only the low byte of type_id picks the layout and the pack, because both switches mask
        // with 0xFF.
        mViewType = getContext().getIntent().getIntExtra("type_id", 0);
        mTitleLayout = (TextView) findViewById(R.id.unitword_word_detail_title);
        mDetailBottom = (LinearLayout) findViewById(R.id.unitword_word_detail_word_bottom);
        ImageButtonEx jumpcheck = (ImageButtonEx) findViewById(R.id.unitword_word_detail_jumpcheck);
        jumpcheck.setOnClickListener(this);

        viewTypeChioce(mViewType);
    }

    /**
     * @param viewType 按不同的进入方式重新进行界面布局
     */
    private void viewTypeChioce(int viewType) {
        // Masking with 0xFF means a value such as 0x100 plus a view type chooses the same case as
        // the view type alone.
        switch (viewType & 0xFF) {
            case ConstDef.RIGHT_WORD_LIST_VIEW:
                mTitle = getResources().getString(R.string.right_words);
                // The right and wrong lists hide both the bottom bar with the dictation buttons
                // and the set button; the new-word list and the default keep them.
                mDetailBottom.setVisibility(View.GONE);
                setBtn.setVisibility(View.GONE);
                break;
            case ConstDef.ERROR_WORD_LIST_VIEW:
                mTitle = getResources().getString(R.string.wrong_words);
                setBtn.setVisibility(View.GONE);
                mDetailBottom.setVisibility(View.GONE);
                break;
            case ConstDef.NEW_WORD_LIST_VIEW:
                mTitle = getResources().getString(R.string.newwords_book);
                break;
            default:
                mTitle = getResources().getString(R.string.title_word_detail);
                break;
        }
        mTitleLayout.setText(mTitle);
    }

    public class GalleryListener implements GalleryPagerAdapter.IPagerListener {

        public GalleryListener() {
        }

        @Override
        public TouchCustomView getView(Object obj) {

            // A new item is made for every page, and tagging the view with it lets clearView find
            // the item again.
            ActorWordDetailItem item = new ActorWordDetailItem(ActorWordDetail.this, mGallery);
            item.setObject(obj);
            TouchCustomView view = (TouchCustomView) item.getView();
            if (view != null) {
                view.setTag(item);
            }
            return view;

        }

        @Override
        public Object getObject(Object obj) {

            // Only WordInfo and WordResultInfo objects produce a word; other objects are returned
            // without anything being loaded.
            WordInfo word = getWord(obj);
            if (word != null) {
                UnitInfo unit = mUnit;
                // With no unit loaded, as when unit_id was empty, a blank UnitInfo carrying the
                // word's own resource stands in for the load.
                if (unit == null) {
                    unit = new UnitInfo("");
                    unit.setResource(word.getResource());
                }
                Director.getInstance().loadWord(unit, word);
            }
            return obj;
        }

        public WordInfo getWord(Object obj) {
            WordInfo word = null;
            if (obj instanceof WordInfo) {
                word = (WordInfo) obj;
            } else if (obj instanceof WordResultInfo) {
                WordResultInfo result = (WordResultInfo) obj;
                word = result.getWord();
            }
            return word;
        }

        @Override
        public void clearView(TouchCustomView v) {
            // Closes the item and clears its view before dropping the tag, so a recycled view is
            // not tagged with a finished item.
            if (v != null && v.getTag() instanceof ActorWordDetailItem) {
                ((ActorWordDetailItem) v.getTag()).onClose();
                ((ActorWordDetailItem) v.getTag()).clearView();
                v.setTag(null);
            }
        }

    }

    public class GallerySelectedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the current page so WORD_HIDDEN can rebuild at the same position.
            mIndex = position;
            TextView percent = (TextView) findViewById(R.id.unitword_word_detail_count);
            // Counts from 1, so position 0 out of 8 pages shows "(1/8)".
            String sum = String.format("%s%d/%d%s", "(", (position + 1), mSum, ")");
            percent.setText(sum);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public BaseActor getPrevActor() {
        return null;
    }

    @Override
    public BaseActor getNextActor() {
        return null;
    }


    private WordLearnPack getPacks() {
		WordLearnPack pack = null;
        // For a type that matches none of these cases the pack stays null.
        switch (mViewType & 0xFF) {
            case ConstDef.UNIT_WORD_LIST_VIEW:
            case WordConstDef.ALL_WORDS_ID:
                // Returns a clone rather than mWordPack itself, which the filter types below read
                // from.
                pack = mWordPack.clone();
                break;
            case ConstDef.RIGHT_WORD_LIST_VIEW:
                pack = Director.getInstance().getScoreReport().getRightWords();
                break;
            case ConstDef.ERROR_WORD_LIST_VIEW:
                pack = Director.getInstance().getScoreReport().getWrongWords();
                break;
            case ConstDef.NEW_WORD_LIST_VIEW:
                // Type 3 refills the mWordPack field itself with the current new words (addWords
                // replaces its list) and returns it.
                mWordPack.addWords(Director.getInstance().getNewWords());
                pack = mWordPack;
                break;
            case ConstDef.CACHE_WORD_LIST_VIEW:
                pack = Director.getInstance().getCacheWords();
                break;
            case WordConstDef.LEARNED_WORDS_ID:
                // Types 12 to 14 filter the full unit pack, which setIndexNo leaves in mWordPack.
                pack = mWordPack.getLearnedWords();
                break;
            case WordConstDef.UNLEARN_WORDS_ID:
                pack = mWordPack.getUnLearnWords();
                break;
            case WordConstDef.PERIOD_WORDS_ID:
                pack = mWordPack.getPeriodWords(mName);
                break;
        }
        return pack;
    }

    @Override
    public String getActorName() {
        return "WordDetail";
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Every message code returns true, including codes that match no case.
     */
    public boolean handleMessage(Context context, int what, Object obj) {
        switch (what) {
			case 16:
			case 17:
            case 18:
                // Messages 16 to 18 check the new-word list: when it is empty, 15 is broadcast and
                // the screen closes; otherwise the whole view is reloaded.
                int sum = Director.getInstance().getNewWords().size();
                if (sum == 0) {
                    AppModule.instace().broadcast(getContext(), 15, null);
                    getContext().finish();
                } else {
                    onLoadView();
                }
                break;
            case ConstDef.REQUEST_BACK_WORD_LIST:
                // For type 3 this call also refills the pack with the current new words.
                if (getPacks().getObjects().size() == 0) {
                    getContext().finish();
                } else {
                    onLoadView();
                }
                break;
            case ConstDef.WORD_HIDDEN:
                // Flags are cleared before the rebuild, so every page built afterwards reads false
                // from getWordFlag.
                cleanWordFlag();
                setIndexNo(mIndex);
                break;
        }

        return true;
    }

    public void putWordFlag(WordInfo word, boolean flag) {
        mWordFlags.put(word, flag);
    }

    public void cleanWordFlag() {
        mWordFlags.clear();
    }

    public boolean getWordFlag(WordInfo word) {
        // A word that has never been flagged reads as false instead of causing a null unboxing.
        return mWordFlags.containsKey(word) ? mWordFlags.get(word) : false;
    }

	@Override
	public Handler getCurrentHandle() {
		// Each call builds a new Handler tied to the calling thread's Looper. INSERT_COMPLETED
		// continues to word identification and INSERT_FAIL shows the insert-failed toast; both close
		// the progress bar first.
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case WordIdentifyControllor.INSERT_COMPLETED:
						mWordHandle.cancelBar();
						operate();
						break;
					case WordIdentifyControllor.INSERT_FAIL:
						mWordHandle.cancelBar();
						Toast.makeText(getContext(),"单词入库失败，请重试！",Toast.LENGTH_LONG).show();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Gives AllWordHandle the same activity that getContext returns.
	 */
	@Override
	public Activity getCurrentActivity() {
		return getContext();
	}
}
