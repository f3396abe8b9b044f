/*
 * Process-wide facade that owns the book, word-detail, resource-packet, new-word, online-book,
 * PCM-cache and settings objects plus the two database adapters, and forwards most calls to them.
 * At start-up, InitActivity or InitContext gives NetworkUtils its context and opens the adapters,
 * then loadDataContext runs once to load books, new words, settings and the PCM cache, with
 * hasLoadData guarding repeats. close releases the adapters and caches and clears the loaded flag,
 * so the next loadDataContext reloads everything. Deleting a book ties the pieces together: the
 * cached packet, the resource file, the database row and then the book's new words are removed in
 * that order.
 */
package com.iflytek.elpmobile.logicmodule.dictate.cache;

import android.app.Activity;
import android.content.Context;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.word_identify.IWordIdentify;
import com.iflytek.elpmobile.logicmodule.book.cache.BookManager;
import com.iflytek.elpmobile.logicmodule.book.cache.BookStateManager;
import com.iflytek.elpmobile.logicmodule.book.cache.DetailManager;
import com.iflytek.elpmobile.logicmodule.book.cache.OnlineBookManager;
import com.iflytek.elpmobile.logicmodule.book.cache.PcmFileCache;
import com.iflytek.elpmobile.logicmodule.book.cache.ResourcePacketManager;
import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.DemoResourceHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookDetailInfo;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.BookState;
import com.iflytek.elpmobile.logicmodule.book.model.DetailInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.UrlBiz;
import com.iflytek.elpmobile.logicmodule.dictate.dao.TablesAdapter;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserTablesAdapter;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordHelper;
import com.iflytek.elpmobile.logicmodule.dictate.flow.IDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.flow.ScoreReport;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Director {

    /**
     * Drops every cached resource packet; close calls this, so loadDataContext loads books against
     * an empty packet cache.
     */
    public void clearResourcePacket() {
        mResourcePacket.clear();
    }

    /**
     * Drops only the cached packet for one resource file name; delFile calls this before deleting
     * the file itself.
     */
    public void clearResourcePacketByName(String fileName) {
        mResourcePacket.clearPacketByName(fileName);
    }

    public void clearUnits() {

    }

    /**
     * Lazily created single instance returned by getInstance; every manager below is created once
     * with it.
     */
    private static Director sDirector = null;         // 单实例

    private NewWordsBook mNewWordsBook = null;        // 生词本
    private DetailManager mWordManager = null;       // 记录单词详细资料
    private BookManager mBookManager = null;          // 单词本内容
    /**
     * Cache of resource packets handed to mBookManager.loadBooks, and emptied by close and, per
     * file name, by delFile.
     */
    private ResourcePacketManager mResourcePacket = null;

    /**
     * The dictation flow and the word identifier are set from outside through setDictateFlow and
     * setIdentify, and stay null until then.
     */
    private IDictateFlow mDictateFlow = null;

    private IWordIdentify mIdentity = null;

    /**
     * Collects words across setCacheWords calls; nothing in this class empties it.
     */
    private WordLearnPack mWordsPack = null;          // 打包的单词

    private ResourceDataManager mResourceDataManager = null;

    private OnlineBookManager mOnlineBookManager = null;

    private PcmFileCache mPcmFileCache = null;

    /**
     * Both adapters are opened together by upgradeDB and closed together by close; a null
     * mResAdapter is what upgradeDB reads as "not open".
     */
    private TablesAdapter mResAdapter = null;			 // 对应Res Database
    private UserTablesAdapter mUserAdapter = null;		 // 对应User Database

    /**
     * Private, so instances come only from getInstance; the database adapters are not opened here
     * but later by upgradeDB.
     */
    private Director() {
        mNewWordsBook = new NewWordsBook();
        mWordManager = new DetailManager();
        mBookManager = new BookManager();
        mResourcePacket = new ResourcePacketManager();
        mWordsPack = new WordLearnPack();
        mResourceDataManager = new ResourceDataManager();
        mOnlineBookManager = new OnlineBookManager();
        mPcmFileCache = new PcmFileCache();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Director getInstance() {
        if (sDirector == null) {
            sDirector = new Director();
        }

        return sDirector;
    }

    /**
     * Registers the activity and its context with NetworkUtils before upgradeDB, because upgradeDB
     * builds the adapters from NetworkUtils.getApplicationContext().
     */
    public void InitActivity(Activity context) {
        // 初始化网络模块的变量
        NetworkUtils.onInitActivity(context);
        NetworkUtils.onInitContext(context);

        upgradeDB();
    }

    /**
     * Same as InitActivity, for callers that only have a Context.
     */
    public void InitContext(Context context) {
        // 初始化网络模块的变量
        NetworkUtils.onInitContext(context);
        upgradeDB();
    }

    /**
     * Set at the end of loadDataContext and cleared by close; it stops a second full load in
     * between.
     */
    private boolean mHasLoadData = false;

    public boolean hasLoadData() {
        return mHasLoadData;
    }

    /**
     * Runs only when no load has happened since the last close, so calling it again is a no-op
     * until close runs.
     */
    public void loadDataContext() {
        if (!hasLoadData()) {
            // Closing first drops any adapters, cached packets, word details and pay IDs left from
            // an earlier load, so the steps below start from an empty state.
            Director.getInstance().close();
            IniUtils.createFile(NetworkUtils.getApplicationContext().getPackageName());
            GlobalVariables.onInit();

            // Reopens the adapters that close() just released, before anything below reads from
            // storage.
            upgradeDB();

            // 同步演示资源
            DemoResourceHelper.syncDemoResource(
                    NetworkUtils.getApplicationContext(), R.raw.l_042102);

            mNewWordsBook.LoadNewWords();

            mBookManager.loadBooks(mResourcePacket);

            loadDataFromDB();

            // The PCM cache must be given its path before loadCache reads from it.
            mPcmFileCache.setPath(GlobalVariables.getELPTempPath(), true);
            mPcmFileCache.loadCache();

            mHasLoadData = true;
        }
    }

    /**
     * Opens both adapters only while mResAdapter is null, so repeated InitActivity, InitContext or
     * loadDataContext calls do not open a second pair.
     */
    private void upgradeDB() {
        if (mResAdapter == null) {
            mResAdapter = new TablesAdapter(NetworkUtils.getApplicationContext());
            mResAdapter.open();

            mUserAdapter = new UserTablesAdapter(NetworkUtils.getApplicationContext());
            mUserAdapter.open();
        }
    }

    /**
     * Each adapter is closed only if open and then set to null, so a later upgradeDB rebuilds it.
     * The pay IDs, resource packets, SQLiteHelper and all word details are released after that,
     * and clearing mHasLoadData lets the next loadDataContext run in full.
     */
    public void close() {
        if (mResAdapter != null) {
            mResAdapter.close();
            mResAdapter = null;
        }

        if (mUserAdapter != null) {
            mUserAdapter.close();
            mUserAdapter = null;
        }

        cleanPayIDs();
        Director.getInstance().clearUnits();
        Director.getInstance().clearResourcePacket();
        SQLiteHelper.close();
        mWordManager.clearAllDetails();

        mHasLoadData = false;
    }

    /**
     * Copies the stored user settings into GlobalVariables; loadDataContext calls it only after
     * the databases have been opened.
     */
    private void loadDataFromDB() {
        //读取动态设置信息
        UserSettingHelper helper = new UserSettingHelper();
        int readTimes = StringUtils.parseInt(helper.getReadTimes());
        // Time values are multiplied by 1000 after parsing, e.g. a stored identify switch time of
        // "3" becomes 3000.
        int identifySwitchTime = StringUtils.parseInt(helper.getIdentifySwitchTime()) * 1000;
        int switchTime = StringUtils.parseInt(helper.getSwitchTime()) * 1000;
        boolean autoRecordType = helper.getAutoRecordType();
        boolean eyeProtectType = helper.getEyeProtectType();
        boolean autoRemindType = helper.getAutoRemindType();
        boolean wordHiddenType = helper.getWordHiddenType();
        boolean promptToneType = helper.getPromptToneType();
        boolean shakeType = helper.getShakeType();
        boolean pushInfo = helper.getPushInformation();
        int eyeProtectDuration = StringUtils.parseInt(helper.getEyeProtectDuration());
        String typeset = helper.getTypeSet();
        String downloadbook = helper.getDownloadBook();
        String wordhidden = helper.getWordShowState();
        GlobalVariables.setPlayMp3Times(readTimes);
        GlobalVariables.setProgressTotalTime(switchTime);
        GlobalVariables.setIdentifyTime(identifySwitchTime);
        GlobalVariables.setTypeSet(typeset);
        GlobalVariables.setDownloadBook(downloadbook);
        GlobalVariables.setWordState(wordhidden);
        //保存是否开启某一个功能
        GlobalVariables.setAutoRecordType(autoRecordType);
        GlobalVariables.setEyeProtectType(eyeProtectType);
        GlobalVariables.setWordHiddenType(wordHiddenType);
        GlobalVariables.setPromptTone(promptToneType);
        GlobalVariables.setShake(shakeType);
        GlobalVariables.setEyeProtectDuration(eyeProtectDuration);
        GlobalVariables.setAutoRemindType(autoRemindType);
        GlobalVariables.setPushInfor(pushInfo);
    }

    public PcmFileCache getPcmFileCache() {
        return mPcmFileCache;
    }

    /**
     * Rebuilds the book list using the shared packet cache; getBooks and the private deleteNewWord
     * both call it.
     */
    public void reLoadBooks() {
        mBookManager.loadBooks(mResourcePacket);
    }

    /**
     * Identical to openBook; both forward to mBookManager.openBook.
     */
    public boolean readBook(BookInfo book) {
        return mBookManager.openBook(book);
    }

    public boolean openBook(BookInfo book) {
        return mBookManager.openBook(book);
    }

    /**
     * Reloads books on every call, then copies only the books that isExitBook confirms, so books
     * that do not exist never reach the caller; the returned list is new each time.
     */
    public List<BookInfo> getBooks() {
        reLoadBooks();

        List<BookInfo> books = new ArrayList<BookInfo>();
        Iterator<BookInfo> iter = mBookManager.getBooks().iterator();

        while (iter.hasNext()) {
            BookInfo book = iter.next();
            //忽略不存在的书本
            if (mBookManager.isExitBook(book)) {
                books.add(book);
            }
        }

        return books;
    }

    public BookInfo getCurrentBook() {
        return mBookManager.getOpenBook();
    }

    public BookInfo getBook(String id) {
        return mBookManager.getBook(id);
    }

    public Collection<UnitInfo> getBookUnits(String id) {
        return mBookManager.getUnits(id);
    }

    /**
     * 获得有效单词数
     *
     * @param id
     * @return
     */
    public int getValidCount(String id) {
        // Sums getValidCount over all units of the book; a book with no units gives 0.
        int count = 0;
        Collection<UnitInfo> units = Director.getInstance().getBookUnits(id);
        for (UnitInfo unitInfo : units) {
            count += unitInfo.getValidCount();
        }
        return count;
    }

    /**
     * A fresh WordHelper is created for each call and passed to the book manager together with the
     * shared detail manager.
     */
    public boolean loadUnitByPacket(UnitInfo unit) {
        WordHelper helper = new WordHelper();
        return mBookManager.loadUnitPacket(mWordManager, unit, helper);
    }

    /**
     * Returns null for a null unit; otherwise it returns a new list of the unit's valid WordInfo
     * details, each carrying the flag from the new-words cache where a cached record exists.
     */
    public List<WordInfo> getUnitWords(BookInfo book, UnitInfo unit) {
        if (unit == null) {
            return null;
        }

        // make sure update new words flags
        mNewWordsBook.getUnitWords(book, unit);

        // get unit words
        WordHelper helper = new WordHelper();
        // The unit-cache refresh above must run before this loop, because mNewWordsBook.getWord
        // below reads the cache it fills.
        Collection<DetailInfo> details = mBookManager.getUnitWords(mWordManager, unit, helper);
        List<WordInfo> list = new ArrayList<WordInfo>();
        for (DetailInfo d : details) {
            // Details that are not WordInfo, or whose isValid is false, are left out of the
            // result.
            if (d instanceof WordInfo) {
                WordInfo word = (WordInfo) d;
                if (word.isValid()) {
                    // The lookup matches by the cache's key ordering, so the cached record is
                    // found even though word is a different instance; only its flag is copied
                    // over.
                    WordInfo old = mNewWordsBook.getWord(book, unit, word);
                    if (old != null) {
                        word.setFlag(old.getFlag());
                    }

                    list.add(word);
                }
            }
        }

        return list;
    }

    public boolean loadWord(UnitInfo unit, WordInfo word) {
        WordHelper helper = new WordHelper();
        return mBookManager.loadDetail(unit, word, helper);
    }

    /**
     * The MP3 is located by the word's mp3 key inside the unit's packet.
     */
    public PackageUtils.FilePosition getMp3Position(UnitInfo unit, WordInfo word) {
        return mBookManager.getFilePosition(unit, word.getMp3Key());
    }

    public PackageUtils.FilePosition getFilePosition(BookInfo book, String key) {
        return mBookManager.getFilePosition(book, key);
    }

    public UnitInfo getUnit(BookInfo book, String unitId) {
        return mBookManager.getUnit(book, unitId);
    }

    public String getResPackFullName(BookInfo book) {
        return mBookManager.getResPackageFullName(book);
    }

    public void setDictateFlow(IDictateFlow flow) {
        mDictateFlow = flow;
    }

    public void setIdentify(IWordIdentify identify) {
        mIdentity = identify;
    }

    public IDictateFlow getDictateFlow() {
        return mDictateFlow;
    }

    public IWordIdentify getIdentify() {
        return mIdentity;
    }

    public ScoreReport getScoreReport() {
        // Null when no dictation flow has been set.
        return (mDictateFlow == null) ? null : mDictateFlow.getReport();
    }

    public String getResPackFullName(UnitInfo unit) {
        return mBookManager.getResPackageFullName(unit);
    }

    public List<WordInfo> getNewWords() {
        return mNewWordsBook.getWords();
    }

    /**
     * 生词本,方便与起始范围选择使用历史记录
     *
     * @return
     */
    public List<WordInfo> getAllNewWords() {
        return mNewWordsBook.getAllNewWords();
    }

    public boolean updateNewWords(BookInfo book, UnitInfo unit, WordInfo word) {
        return mNewWordsBook.updateNewWords(book, unit, word);
    }

    public boolean isExitBook(BookInfo book) {
        return mBookManager.isExitBook(book);
    }

    /**
     * When book or unit is null, placeholders built from the word's own book id and unit id are
     * passed instead, so the new-words lookup always receives both.
     */
    public boolean isExitNewWord(BookInfo book, UnitInfo unit, WordInfo word) {
        if (book == null) {
            book = new BookInfo();
            book.setId(word.getBookId());
        }
        if (unit == null) {
            unit = new UnitInfo(word.getBookId());
            unit.setUnitId(word.getUnitId());
        }

        return mNewWordsBook.isExitNewWord(book, unit, word);
    }

    public boolean deleteNewWord(BookInfo book, UnitInfo unit, WordInfo word) {
        // With a null book, NewWordsBook deletes the word alone rather than by book and unit.
        return mNewWordsBook.deleteNewWord(book, unit, word);
    }

    public boolean deleteBookAndNewWord(BookInfo book, UnitInfo unit, WordInfo word) {
        // call new words book
        return mNewWordsBook.deleteBookAndNewWord(book, unit, word);
    }

    public FileDescriptor openPacket(UnitInfo unit, WordInfo word) {
        return mBookManager.openPacket(unit, word);
    }

    /**
     * Appends the given pack's words to the single shared pack instead of replacing its contents.
     */
    public void setCacheWords(WordLearnPack pck) {
        mWordsPack.addWords(pck.getWords());
    }

    public WordLearnPack getCacheWords() {
        return mWordsPack;
    }

    public void updateWords(BookInfo book, UnitInfo unit, List<WordInfo> words) {
        mNewWordsBook.updateWords(book, unit, words);
    }

    public void upgradeResourceDataList() {
        // The sync URL comes from UrlBiz, and the resource data manager does the rest.
        String url = UrlBiz.getInstance().getSyncinfo();

        mResourceDataManager.upgradeResourceDataList(url);
    }

    public void cleanup() {
        //只清除生词本
        mNewWordsBook.cleanup();
    }

    public void loadOnlineBooks(List<BookInfo> books) {
        mOnlineBookManager.loadBooks(books);
    }

    public List<BookInfo> getOnlineBooks() {
        // Builds a new list each call, so adding to or removing from it leaves the online book
        // manager's own list unchanged.
        List<BookInfo> books = new ArrayList<BookInfo>();
        Iterator<BookInfo> iter = mOnlineBookManager.getBooks().iterator();

        while (iter.hasNext()) {
            BookInfo book = iter.next();

            books.add(book);
        }

        return books;
    }

    public NewWordsBook getNewWordsBook() {
        return mNewWordsBook;
    }

    /**
     * 删除本地课本资源及数据库记录
     *
     * @param sourceId
     * @return
     */
    public boolean deleteBookResource(String sourceId) {
        // A sourceId with no matching book gives null here, which deletefile_db turns into false.
        BookInfo book = getInstance().getBook(sourceId);
        boolean result = deletefile_db(book);
        // New words are removed only after both the file and the database row are gone; if either
        // step fails, nothing else is touched.
        if (result) {
            //删除成功后，同时删除该课本的生词
            this.deleteNewWord(book);
        }
        return result;
    }

    /**
     * 删除资源文件和数据库
     *
     * @param book
     * @return
     */
    public boolean deletefile_db(BookInfo book) {
        // Removes the file first and the database row second. If the file cannot be deleted,
        // including when it does not exist (File.delete then returns false), the row is kept and
        // false is returned.
        boolean result = false;
        String tPath;
        if (book == null) return result;
        //删除本地odb文件
        tPath = StringUtils.getUrlName(book.getResource());
        result = delFile(tPath);
        //删除数据库
        if (result) {
            BookHelper helper = new BookHelper();
            result = helper.deleteBook(GlobalVariables.getApplicationId(), book.getId());
        }
        return result;
    }

    /**
     * 删除资源文件和数据库
     *
     * @param book
     * @return
     */
    public boolean deletefile_db(BookDetailInfo book) {
        // Same steps as the BookInfo overload, for book details; isInDB calls this one when
        // checksums differ.
        boolean result = false;
        String tPath;
        if (book == null) return result;
        //删除本地odb文件
        tPath = StringUtils.getUrlName(book.getResource());
        result = delFile(tPath);
        //删除数据库
        if (result) {
            BookHelper helper = new BookHelper();
            result = helper.deleteBook(GlobalVariables.getApplicationId(), book.getId());
        }
        return result;
    }

    /**
     * 根据文件名删除资源文件
     *
     * @param tPath
     * @return
     */
    private boolean delFile(String tPath) {
        // The cached packet for this name is cleared before the file is deleted, whether or not
        // the deletion then succeeds.
        clearResourcePacketByName(tPath);
        final File file = new File(GlobalVariables.getResourcePath() + tPath);
        return file.delete();
    }

    /**
     * 删除生词本
     */
    private void deleteNewWord(BookInfo book) {
        // getAllNewWords resets the new-word caches and returns every stored new word. Only words
        // whose unit id resolves in this book are deleted; the others are skipped.
        UnitInfo uInfo = null;
        List<WordInfo> words = Director.getInstance().getAllNewWords();
        for (WordInfo word : words) {
            uInfo = getUnit(book, word.getUnitId());
            if (uInfo != null) this.deleteBookAndNewWord(book, uInfo, word);
        }
        // Books are reloaded after the new words have been removed.
        this.reLoadBooks();

    }

    /**
     * Tracks paid book IDs: initPayIDs and addPayId fill it, and cleanPayIDs empties it, which
     * close also triggers.
     */
    private BookStateManager mBsManageer = new BookStateManager();

    public void cleanPayIDs() {
        mBsManageer.cleanPayIDs();
    }

    public void addPayId(String bookId) {
        mBsManageer.addPayId(bookId);
    }

    /**
     * 获得云书库课本状态
     *
     * @param book
     * @return
     */
    public BookState getBookState(BookDetailInfo book) {
        // isNewBook runs first and may delete a stale file and database row as a side effect,
        // before the state is built from its answer.
        boolean isNew = isNewBook(book);
        return mBsManageer.initState(book, isNew);
    }

    /**
     * 初始化已付费课本ID
     *
     * @param context
     */
    public void initPayIDs(Context context) {
        mBsManageer.initPayIDs(context);
    }

    /**
     * 课本是否可用
     *
     * @param book
     * @return
     */
    public boolean isAvailable(BookInfo book) {
        return mBsManageer.isAvailable(book);
    }

    /**
     * 是否未使用状态
     */
    private boolean isNewBook(BookDetailInfo book) {
        // A book counts as new when its resource file is missing from the resource directory or
        // when isInDB rejects it.
        String resource = book.getResource();
        resource = StringUtils.getUrlName(resource);
        if (!existsFile(resource)) {
            return true;
        } //本地无文件
        if (!isInDB(book)) {
            return true;
        }
        return false;
    }

    /**
     * 数据库中是否有该课本且校验和一致
     */
    private boolean isInDB(BookDetailInfo book) {
        // Looks up the stored book by application id and book id; if there is no row, the result
        // is false.
        boolean result = false;
        BookHelper helper = new BookHelper();
        //取得数据库信息
        final BookInfo mCurruntBook_DB = helper.getBook(
                BaseGlobalVariables.getApplicationId(), book.getId());
        if (mCurruntBook_DB == null) return result;

        // On a checksum match, the stored book type is copied into the detail object. On a
        // mismatch, the local file and the row are deleted and false is returned, so getBookState
        // then treats the book as new.
        if (helper.getCheckSum(book.getId()) == mCurruntBook_DB.getCheckSum()) {
            result = true;
            //使用数据库中的课本类型
            book.setBookType(mCurruntBook_DB.getBookType());
        } else {
            result = false;
            //删除odb文件和数据库记录
            getInstance().deletefile_db(book);
        }
        return result;
    }

    /**
     * 检测本地文件是否存在
     *
     * @param tPath
     * @return
     */
    private boolean existsFile(String tPath) {
        // Resolves the name against BaseGlobalVariables.getResourcePath() and only checks that the
        // file exists.
        final File file = new File(BaseGlobalVariables.getResourcePath() + tPath);
        return file.exists();
    }

    /**
     * 删除本地odb文件
     *
     * @param tPath
     */
    public void delResFile(String tPath) {
        // Takes a full path, unlike delFile, and ignores the delete result; no cached packet is
        // cleared.
        final File file = new File(tPath);
        if (file.exists()) {
            file.delete();
        }
    }
}
