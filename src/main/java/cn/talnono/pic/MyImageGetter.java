/*
 * Supplies drawables for Html.fromHtml image tags and caches each image in a hidden per-package
 * folder on external storage. getDrawable builds the cache path from the source URL. If that file
 * exists, it is decoded and sized at once. Otherwise a URLDrawable holding the default image is
 * returned, and an ImageAsync task downloads, saves and decodes the image. On success,
 * onPostExecute swaps the result into that same URLDrawable and sets the TextView's text again so
 * the new size is laid out. Sizes are computed against MainAct.ScreenWidth, and context must be an
 * Activity for the window-size reads.
 */
package cn.talnono.pic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.view.Display;
import android.widget.TextView;

import cn.talnono.main.MainAct;
import cn.talnono.util.DensityUtil;
import cn.talnono.util.LogUtil;
import cn.talnono_financial_planners.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyImageGetter implements Html.ImageGetter {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 显示图片的TextView，图片下载完成后重新设置文本以重绘
	 */
	private TextView tv;

	public MyImageGetter(Context context, TextView tv) {
		this.context = context;
		this.tv = tv;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Drawable getDrawable(String source) {
		Drawable mdrawable;
		String imageName = Common.md5(source);
		// 获取sd卡保存路径
		String savePath = Environment.getExternalStorageDirectory().toString();
		// 获取文件后缀
		String[] ss = source.split("\\.");
		// When source has no dot, the whole string becomes the extension. A query string after the
		// last dot, as in b.jpg?v=2, stays part of it.
		String ext = ss[ss.length - 1];
		String filePath = savePath + "/" + "." + context.getPackageName() + "/"
				+ imageName + "." + ext;
		LogUtil.i("MyImageGetter", filePath);
		File file = new File(filePath);
		if (file.exists()) {
			// 直接从磁盘中获取图片
			mdrawable = Drawable.createFromPath(filePath);
			
			// Images narrower than a third of the screen keep their natural size as decoded by
			// createFromPath; wider ones are decoded again below with sampling.
			if(mdrawable.getIntrinsicWidth()<MainAct.ScreenWidth/3){
				mdrawable.setBounds(0, 0, mdrawable.getIntrinsicWidth(), mdrawable.getIntrinsicHeight());
			}else{
				BitmapFactory.Options opts = new BitmapFactory.Options();// 解析位图的附加条件
				opts.inPreferredConfig = Bitmap.Config.RGB_565;// 设置位图格式
				opts.inJustDecodeBounds = true;// 不去真的解析位图，只是获取位图的头文件进行解析
				BitmapFactory.decodeFile(filePath, opts);
				int imageHeight = opts.outHeight;
				int imageWidth = opts.outWidth;
				// The window size needs context to be an Activity; a MyImageGetter built with
				// another Context type throws ClassCastException here.
				Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
				int windowHeight = display.getHeight();
				int windowWidth = display.getWidth();
				int scaleX = imageWidth / windowWidth;
				int scaleY = imageHeight / windowHeight;
				// 加载到内存的时候，进行缩放
				opts.inJustDecodeBounds = false;
				// Sampled by the larger of the two whole ratios to the window: a 1200x900 file on a
				// 320x470 window loads as 400x300; one narrower than the window loads whole.
				opts.inSampleSize = Math.max(1, Math.max(scaleX, scaleY));
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
				mdrawable = new BitmapDrawable(bitmap);
					// Bounds after sampling: at or above ScreenWidth, or strictly between a
					// quarter and a half of it, the image is fitted to ScreenWidth minus 45dp with
					// its ratio kept; below a quarter it keeps its size; otherwise, including
					// exactly a quarter or a half, only the width becomes ScreenWidth minus 45dp
					// and the height stays. If dip2px(context, 45) gives 135 on a 1080-wide
					// screen, a 1080x600 bitmap becomes 945x525.
					if((mdrawable.getIntrinsicWidth()>MainAct.ScreenWidth)||(mdrawable.getIntrinsicWidth()==MainAct.ScreenWidth)){
						mdrawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), (int)(mdrawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-DensityUtil.dip2px(context, 45))/(double)mdrawable.getIntrinsicWidth())));
					}else if((mdrawable.getIntrinsicWidth()<MainAct.ScreenWidth/2)&&mdrawable.getIntrinsicWidth()>MainAct.ScreenWidth/4){
						mdrawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), (int)(mdrawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-DensityUtil.dip2px(context, 45))/(double)mdrawable.getIntrinsicWidth())));
					}else if(mdrawable.getIntrinsicWidth()<MainAct.ScreenWidth/4){
						mdrawable.setBounds(0, 0, mdrawable.getIntrinsicWidth(), mdrawable.getIntrinsicHeight());
					}else{
						mdrawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), mdrawable.getIntrinsicHeight());
					}
			}
		} else {
			Resources res = context.getResources();
			// The default image is wrapped in a URLDrawable so Html keeps one object whose inner
			// drawable can be swapped later; its first bounds come from the default image's own
			// size through URLDrawable.setDrawable.
			URLDrawable drawable = new URLDrawable(res.getDrawable(R.drawable.defualt_image));
			ImageAsync task = new ImageAsync(drawable);
			// 把原图先缓存在磁盘中,这样可以避免重绘的时候进行网络解析
			mdrawable = drawable;
			// doInBackground reads the arguments by position: first the cache path, then the URL.
			// The default image is returned at once while the download runs on the task's worker
			// thread.
			task.execute(filePath, source);
		}
		return mdrawable;
	}

	/**
	 * Downloads one image, writes it to the cache path, and decodes and sizes it. Any failure
	 * returns null, so the placeholder stays.
	 */
	private class ImageAsync extends AsyncTask<String, Integer, Drawable> {

		/**
		 * The same object that getDrawable handed to Html; onPostExecute fills it with the
		 * downloaded image.
		 */
		private URLDrawable drawable;

		public ImageAsync(URLDrawable drawable) {
			this.drawable = drawable;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Drawable doInBackground(String... params) {
			String savePath = params[0];
			String url = params[1];
			Drawable mdrawable;
			InputStream in = null;
			boolean isDown = true;
			try {
				HttpGet http = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(http);
				// The whole response body is buffered in memory before it is written to disk; an
				// error reply leaves no stream, so no error page is saved.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
							response.getEntity());
					in = bufferedHttpEntity.getContent();
				}
				// The connection manager is shut down only after BufferedHttpEntity has copied the
				// body, so in can still be read below.
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				isDown = false;
				try {
					if (isDown)
						in.close();
				} catch (Exception ex) {
				}
			}
			// With no stream, null is returned, so the view keeps showing the default image.
			if (in == null) {
				return null;
			}
			FileOutputStream fileout = null;
			try {
				File file = new File(savePath);
				// Parent folders are created on demand, since the hidden cache folder may not
				// exist yet.
				String basePath = file.getParent();
				File basePathFile = new File(basePath);
				if (!basePathFile.exists()) {
					basePathFile.mkdirs();
				}
				file.createNewFile();
				// 打开文件输出流,将网络资源的图片保存到sd卡中
				fileout = new FileOutputStream(file);
				byte[] buffer = new byte[4096];// 每次存4K
				int len;
				while ((len = in.read(buffer)) != -1) { // 循环将输入流读到字节缓冲区
					fileout.write(buffer, 0, len);// 将字节缓冲区数据写入到输出流
				}
				fileout.flush();
				fileout.close();
				// Decoding reads the file just written. If it yields null, the size calls below
				// throw, and the catch deletes the file.
				mdrawable = Drawable.createFromPath(savePath);
				
				if(mdrawable.getIntrinsicWidth()<MainAct.ScreenWidth/3){
					mdrawable.setBounds(0, 0, mdrawable.getIntrinsicWidth(), mdrawable.getIntrinsicHeight());
					return mdrawable;
				}else{
					BitmapFactory.Options opts = new BitmapFactory.Options();// 解析位图的附加条件
					opts.inPreferredConfig = Bitmap.Config.RGB_565;// 设置位图格式
					opts.inJustDecodeBounds = true;// 不去真的解析位图，只是获取位图的头文件进行解析
					BitmapFactory.decodeFile(savePath, opts);
					int imageHeight = opts.outHeight;
					int imageWidth = opts.outWidth;
					Display display = ((Activity) context)
							.getWindowManager().getDefaultDisplay();
					int windowHeight = display.getHeight();
					int windowWidth = display.getWidth();
					// This sampling mirrors the cached branch of getDrawable, so the bitmap
					// decoded here matches what a later cached load decodes.
					int scaleX = imageWidth / windowWidth;
					int scaleY = imageHeight / windowHeight;
					// 加载到内存的时候，进行缩放
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = Math.max(1, Math.max(scaleX, scaleY));
					Bitmap bitmap = BitmapFactory.decodeFile(savePath, opts);
					Drawable mDrawable = new BitmapDrawable(bitmap);
					if((mDrawable.getIntrinsicWidth()>MainAct.ScreenWidth)||(mDrawable.getIntrinsicWidth()==MainAct.ScreenWidth)){
						mDrawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), (int)(mDrawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-DensityUtil.dip2px(context, 45))/(double)mDrawable.getIntrinsicWidth())));
					}else if((mDrawable.getIntrinsicWidth()<MainAct.ScreenWidth/2)&&mDrawable.getIntrinsicWidth()>MainAct.ScreenWidth/4){
						mDrawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), (int)(mDrawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-DensityUtil.dip2px(context, 45))/(double)mDrawable.getIntrinsicWidth())));
					}else if(mDrawable.getIntrinsicWidth()<MainAct.ScreenWidth/4){
						mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
					}else{
						mDrawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), mDrawable.getIntrinsicHeight());
					}
						
					return mDrawable;
				}
			} catch (Exception e) {
				// Nothing partial or undecodable stays in the cache, so a later render downloads
				// it again.
				try {
					if (fileout != null)
						fileout.close();
				} catch (Exception ex) {
				}
				new File(savePath).delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// Runs on the UI thread. A null result leaves the default image in place. Otherwise
			// setDrawable replaces the inner drawable and recomputes both its bounds and the
			// wrapper's, overriding the bounds set in doInBackground. Setting the same text again
			// makes the TextView measure its image spans anew.
			if (result != null) {
				this.drawable.setDrawable(result);
				tv.setText(tv.getText());
			}
		}
	}

	/**
	 * Wrapper drawable handed to Html: it holds no bitmap of its own, reports the bounds set in
	 * setDrawable, and paints whatever drawable it currently wraps.
	 */
	public class URLDrawable extends BitmapDrawable {
		/**
		 * 显示在surface上的drawable
		 */
		private Drawable drawable;

		public URLDrawable(Drawable defaultDraw) {
			setDrawable(defaultDraw);
		}

		@SuppressWarnings("deprecation")
		private void setDrawable(Drawable nDrawable) {
			this.drawable = nDrawable;
			// The wrapped drawable and this wrapper get the same bounds, because text layout reads
			// the wrapper's bounds while draw paints the inner one. The width bands match the
			// second sizing step in getDrawable, with no separate branch for images below a third
			// of the screen width.
			if((drawable.getIntrinsicWidth()>MainAct.ScreenWidth)||(drawable.getIntrinsicWidth()==MainAct.ScreenWidth)){
				drawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), (int)(drawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-DensityUtil.dip2px(context, 45))/(double)drawable.getIntrinsicWidth())));
				this.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), (int)(drawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-DensityUtil.dip2px(context, 45))/(double)drawable.getIntrinsicWidth())));
			}else if((drawable.getIntrinsicWidth()<MainAct.ScreenWidth/2)&&drawable.getIntrinsicWidth()>MainAct.ScreenWidth/4){
				drawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), (int)(drawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-DensityUtil.dip2px(context, 45))/(double)drawable.getIntrinsicWidth())));
				this.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), (int)(drawable.getIntrinsicHeight()*((double)(MainAct.ScreenWidth-DensityUtil.dip2px(context, 45))/(double)drawable.getIntrinsicWidth())));
			}else if(drawable.getIntrinsicWidth()<MainAct.ScreenWidth/4){
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				this.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}else{
				drawable.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), drawable.getIntrinsicHeight());
				this.setBounds(0, 0, MainAct.ScreenWidth-DensityUtil.dip2px(context, 45), drawable.getIntrinsicHeight());
			}
		}

		@Override
		public void draw(Canvas canvas) {
			// Drawing is delegated, so swapping the inner drawable changes what appears without
			// replacing the object Html holds.
			drawable.draw(canvas);
		}
	}
}
