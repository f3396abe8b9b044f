package com.iflytek.elpmobile.app.dictateword.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.logicmodule.book.controllor.DownloadStatusControllor;
import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;

import java.io.File;
import java.util.List;

import org.json.JSONException;

/**
 * Grid adapter for online books. The counters cover the current list only, so that one toast
 * appears when every cover download for it has failed.
 */
public class OnlineBook_MainAdapter  extends BaseAdapter {
	
	private Context mContext = null;
	
	private int mSuccessCount = 0;
	private int mDownloadCount = 0;
	private int mHasTotalCount = 0;
	private int mShowPictureCount = 0;
	
	public OnlineBook_MainAdapter(Context context)
	{
		mContext = context;
	}
	
	private List<BookInfo> booklist = null;
	
	/**
	 * The list must not be null, because its size is read at once. All counters are reset for the
	 * new list.
	 */
	public void setBooklist(List<BookInfo> list)
	{
		booklist = list;
		mHasTotalCount = booklist.size();
		mShowPictureCount = 0;
		mSuccessCount = 0;
		mDownloadCount = 0;
	}
	
	@Override
	public int getCount() {

		// Before setBooklist is called, the grid is simply empty.
		return booklist==null? 0 : booklist.size();
	}

	@Override
	public Object getItem(int pos) {
		return booklist.get(pos);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mainView = convertView!=null? convertView: ActivityCenter.getView(parent.getContext(), R.layout.online_books_griditem);
		
		ImageView imageCover = (ImageView) mainView.findViewById(R.id.online_book_cover);
		final BookInfo book = (BookInfo) getItem(position);
		
		// The tag is set again on every bind, so a recycled view always carries the book it now
		// shows.
		mainView.setTag(book);
		
		// Any row whose cover is not cached starts a new download each time it is bound.
		setBookCover(book, imageCover);
		
		TextView bookDesp = (TextView) mainView.findViewById(R.id.online_book_desp);
		bookDesp.setText(book.getResourceName());
		
		TextView priceTextView = (TextView) mainView.findViewById(R.id.img_book_price);
		String price = book.getPrice();
		// The price must not be null. A price equal to this literal label is shown as-is on green.
		// Any other price gets a yuan sign and an orange background.
		if (price.equals("免费")) {
		    priceTextView.setBackgroundResource(R.drawable.price_green);
            priceTextView.setText(price);
		} else {
		    priceTextView.setBackgroundResource(R.drawable.price_orange);
	        priceTextView.setText("￥" + price);
		}
		
		return mainView;
	}
	
	/**
	 * Shows the cached thumbnail when its file exists and decodes. If the file is missing or
	 * decoding returns null, a download is started instead. The view is tagged with the book it
	 * now shows, so a download for a book it showed before leaves it alone.
	 */
	private void setBookCover(final BookInfo book, ImageView imageCover)
	{
		imageCover.setTag(book);
		BookHelper bookHelper = new BookHelper();
		String imagePath = bookHelper.getThumbnailPath(book.getCoverPicture());
		
		File file = new File(imagePath);
		if (file.exists())
		{
			Bitmap bitmap= BitmapUtils.getBitmap(imagePath);
			if (bitmap!= null){
				imageCover.setImageBitmap(bitmap);
				return;
			}
		}
		
		//下载图片
		DownloadController downloadController = new DownloadController(book, imageCover);
    	DownloadStatusControllor pictureListener = new DownloadStatusControllor(mContext, 2003, downloadController);
    	bookHelper.downloadThumbnail(book.getCoverPicture(), pictureListener);
	}
	
	/**
	 * 封面下载回调
	 */
	public class DownloadController implements IBaseController{

		private ViewModel mViewModel = null;
		private BookInfo mBook = null;
		private ImageView mImageView= null;
		public DownloadController(BookInfo book, ImageView imageView){
			mBook = book;
			mImageView = imageView;
		}
		
		@Override
		public void setData(ViewModel viewModel) {
			mViewModel = viewModel;
		}

		/**
		 * Every finished task is counted, whether it succeeded or failed. A result whose model
		 * data is not a TaskInfo is not counted at all. A success only counts if the task is not
		 * empty, and the image is set only if the file is now on disk and the view still shows this
		 * book.
		 */
		@Override
		public IActorResult update() throws JSONException {
			TaskInfo task = getResult();
			if (task!=null)
			{
				if (task.getStatus() == NetworkStatus.Success && !task.isEmpty())
				{
					BookHelper bookHelper = new BookHelper();
					String imagePath = bookHelper.getThumbnailPath(mBook.getCoverPicture());
					File file = new File(imagePath);
					if (file.exists() && mImageView.getTag() == mBook)
					{
						Bitmap bitmap = BitmapUtils.getBitmap(imagePath);
						mImageView.setImageBitmap(bitmap);
					}
					mDownloadCount++;
					mSuccessCount++;
					checkDownloadCount();
				}
				else
				{
					mDownloadCount++;
					checkDownloadCount();
				}
			}
			return null;
		}
		
		private void checkDownloadCount()
		{
			// The toast fires only when the count reaches exactly the list size with no successes.
			// Example: 5 books, 5 failed downloads, one toast. If even 1 of the 5 succeeds, there
			// is no toast.
			if (mDownloadCount == mHasTotalCount && mSuccessCount==0)			{
				Toast.makeText(mContext, "图片获取失败！", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * setData must be called before update, or the view model is still null here.
		 */
		public TaskInfo getResult(){
			ViewModel viewModel = mViewModel;
			if(!(viewModel.getModelData() instanceof TaskInfo))
				return null;
			else
				return (TaskInfo)viewModel.getModelData();
		}
	}

}
