/*
 * Drives the live room's view effects and dialogs: scale, slide and bob animations, width changes
 * for the follow label, the unfollow and top-up prompts, and a step counter. Many steps chain
 * through small listener classes that call back into this object and read its package-private
 * activity, handler and viewWidth. The counter runs as a loop. The entry animation's end calls
 * advanceCount, each counter animation's end posts this Runnable after 500 ms, and run either
 * advances again or posts a result event and resets. The constructor registers a room listener,
 * and release removes it.
 */
package com.quavovo.rtmplive.presenter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.KRoomEventDispatcher;
import com.quavovo.kushow.event.RoomEventListener;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.rtmplive.model.ILiveShowView;

/*
 * LiveRoom动画效果处理
 * */
public class LiveRoomAnimator implements Runnable {
	private ConfirmDialog dialog;
	int viewWidth; //获取原始view宽度
	/**
	 * Holds 0 or 1; only toggleCamera changes it, and it sends the value to the view after each
	 * change.
	 */
	private int cameraState = 0;
	private TextView counterText;  // 计数器
	private View countView, rootView;
	private AnimationSet entryAnimation;
	private ScaleAnimation counterAnimation;
	private int pendingCount = 0;  //要显示的数量
	private int shownCount = 0;  //当前显示的数量
	private boolean ready = true;  //标记动画是否就绪
	private ConfirmDialog payDialog;
	/**
	 * Package-private so RepeatAnimationListener can post this object; release sets it to null.
	 */
	Handler handler = new Handler();
	/**
	 * The listener classes read this for dp conversion and for opening the wallet.
	 */
	Activity activity;
	private ILiveShowView liveShowView;
	private RoomEventListener listener;
	private KRoomEventDispatcher roomManager;

	/**
	 * Registers the listener with the shared room dispatcher; release must be called to remove it.
	 * The two reusable animations are built once here.
	 */
	public LiveRoomAnimator(Activity activity, ILiveShowView liveShowView, RoomEventListener listener) {
		this.activity = activity;
		this.liveShowView = liveShowView;
		this.listener = listener;
		roomManager = KRoomEventDispatcher.getInstance();
		roomManager.addListener(listener);
		initAnimations();
	}
	
	// 在0和1两种摄像头状态之间切换
	public void toggleCamera() {
		// Starting from 0, the first call sends 1 and the second sends 0.
		cameraState = cameraState==0 ? 1 : 0;
		liveShowView.changeCameraState(cameraState);
	}

	public void initAnimations() {
	    {
			TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.15f, Animation.RELATIVE_TO_PARENT, 0f, 
					Animation.RELATIVE_TO_PARENT, 0.52f, Animation.RELATIVE_TO_PARENT, 0f);
			ScaleAnimation s = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// true makes the set share its interpolator, so the linear one set below applies to
			// both child animations.
			entryAnimation = new AnimationSet(true);
			entryAnimation.addAnimation(s);
			entryAnimation.addAnimation(t);
			entryAnimation.setDuration(300);
			entryAnimation.setInterpolator(new LinearInterpolator());
			entryAnimation.setAnimationListener(new CounterAnimationListener(this));
	    }
	    
		// One counter tick: a 200 ms grow from 10% size, reused for every step. When it ends,
		// run() is scheduled 500 ms later.
		counterAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		counterAnimation.setDuration(200);
		counterAnimation.setInterpolator(new LinearInterpolator());
		counterAnimation.setAnimationListener(new RepeatAnimationListener(this));
	}
	
	/**
	 * Call this last. It unregisters the room listener and drops any pending run(), then nulls
	 * handler, which the counter loop posts through.
	 */
	public void release() {
		roomManager.removeListener(listener);
		handler.removeCallbacks(this);
		handler = null;
	}
	/**
	 * The dialog is stored in the field as well as returned. isEachFllow picks the mutual-follow
	 * wording. "No" just cancels, and "Yes" unfollows uid and widens containerView with textView.
	 */
	private ConfirmDialog buildDialog(final int uid,final boolean isEachFllow, final View containerView, final TextView textView) {
		dialog= new ConfirmDialog(activity);
		dialog.setTextSize(17);
		dialog.setTitle(R.string.cancel_focus);
		dialog.setContentResource(isEachFllow?R.string.is_cancel_each_focus:R.string.is_cancel_focus);
		dialog.setNegativeButton(activity.getString(R.string.no),new DismissDialogListener(this));
		dialog.setPositiveButton(activity.getString(R.string.yes), new UnfollowConfirmListener(this, uid, containerView, textView));
		return dialog;
	}
    
	/*
	 * 动态向容器添加关注/取消关注视图（宽度增加动画）
	 * */
    public synchronized void expandWidth(View containerView, TextView textView){
		//保存原始view宽度
		viewWidth = containerView.getWidth();
    	// A GONE label would not be visible in the space the container is about to grow into.
    	if(textView.getVisibility()==View.GONE){
    		textView.setVisibility(View.VISIBLE);
    	}
    	
		// Animates an offset from 0 to the text width plus 7.3 dp in px, over 200 ms, and
		// WidthUpdateListener adds it to viewWidth. Example: a 100 px container with 40 px of text
		// and a 15 px offset grows from 100 to 155.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0,textView.getWidth()+DisplayUtil.dpToPx(activity, 7.3f));
          valueAnimator.addUpdateListener(new WidthUpdateListener(this, containerView));
          valueAnimator.setDuration(200) ;
          valueAnimator.start() ;
    }
    
	/*
	 * 从容器移除关注/取消关注视图（宽度减小动画）
	 * */
    public synchronized void collapseWidth(final View containerView, final TextView textView){
    	//保存原始view宽度
		viewWidth = containerView.getWidth();
    	// Uses the same offset range as expandWidth, but CollapseWidthListener subtracts it. It
    	// treats the end value as the cue to hide the text and switch to wrap-content.
    	ValueAnimator valueAnimator = ValueAnimator.ofInt(0,textView.getWidth()+DisplayUtil.dpToPx(activity, 7.3f));
          valueAnimator.addUpdateListener(new CollapseWidthListener(this, textView, containerView));
          valueAnimator.setDuration(200) ;
          valueAnimator.start() ;
    }
    
    // 显示取消关注提示框
    public void showUnfollowDialog(final int uid,final boolean isEachFllow, final View containerView, final TextView textView) {
    	// The dialog is rebuilt on every call, so it always carries the latest uid and views.
    	dialog=buildDialog(uid, isEachFllow, containerView, textView);
    	dialog.show();
    }
    
    /*
     * 向右下角缩小后隐藏
     * */
	public void scaleOutRight(final View view) {
		// Shrinks toward a pivot at 87% of the view's width on its bottom edge. fillAfter holds
		// the zero scale until HideAfterScaleListener sets the view to GONE.
		ScaleAnimation s = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.87f, Animation.RELATIVE_TO_SELF, 1f);
		s.setDuration(300);
		s.setFillAfter(true);
		s.setAnimationListener(new HideAfterScaleListener(this, view));
		view.startAnimation(s);
	}
    
	/*
	 * 显示两个视图，第一个视图放大后开始上下跳动
	 * */
	public synchronized void scaleInBoth(final View bouncingView, final View plainView) {
		bouncingView.setVisibility(View.VISIBLE);
		plainView.setVisibility(View.VISIBLE);
		// Only bouncingView is animated, from its bottom-right corner; plainView simply appears.
		ScaleAnimation s = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
		s.setDuration(300);
		s.setFillAfter(true);
		s.setAnimationListener(new SlideDownListener(this, bouncingView));
		bouncingView.startAnimation(s);
	}
	public synchronized void scaleInCenter(final View view) {
		view.setVisibility(View.VISIBLE);
		// Grows from the bottom centre. When it finishes, SlideInAfterScaleListener starts the
		// endless bob.
		ScaleAnimation s = new ScaleAnimation(0f,1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		s.setDuration(300);
		s.setFillAfter(true);
		s.setAnimationListener(new SlideInAfterScaleListener(this, view));
		view.startAnimation(s);
	}

	public void scaleOutCenter(final View view) {
		// Mirror of scaleInCenter: the view shrinks into its bottom centre, then HideViewListener
		// sets it to GONE.
		ScaleAnimation s = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		s.setDuration(300);
		s.setFillAfter(true);
		s.setAnimationListener(new HideViewListener(this, view));
		view.startAnimation(s);
	}

	// 上移10dp，结束后再移回，循环往复
	final void slideUp(final View v) {
	        // A negative y moves the view up. The rise and the return leg each take 500 ms, so one
	        // cycle lasts 1 s, and nothing in this class ends the loop.
	        TranslateAnimation t = new TranslateAnimation(0f,0f,0f,-DisplayUtil.dpToPx(activity, 10.0f));
		t.setDuration(500);
		t.setFillAfter(true);
		t.setAnimationListener(new SlideUpAnimationListener(this, v));
		v.startAnimation(t);
	}
	
	// 创建充值提示框
	private ConfirmDialog buildPayDialog(final Context context) {
		// The dialog itself uses activity, while the button labels come from context;
		// showPayDialog passes activity for both.
		payDialog = new ConfirmDialog(activity);
		payDialog.setTextSize(17);
		payDialog.setContentResource(R.string.error_10022);
		payDialog.setNegativeButton(context.getString(R.string.no), new CloseDialogListener(this));
		payDialog.setPositiveButton(context.getString(R.string.go_to_pay), new GoToPayDialogListener(this));
		return payDialog;
	}
	
	// 显示充值提示框
	public void showPayDialog() {
		// Built lazily once and then reused. The isShowing check keeps repeated calls from showing
		// the dialog twice.
		if(payDialog == null) {
			payDialog = buildPayDialog(activity);
		}
		if(!payDialog.isShowing()) {
			payDialog.show();
		}
	}
	
	/*
	 * 从上方滑入
	 * */
	public void slideInDown(View tv) {
	        // Starts one parent height above and ends in place after 500 ms. There is no listener,
	        // and the view's visibility is left unchanged.
	        TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
	            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, 
	            Animation.RELATIVE_TO_PARENT, 0.0f);
	        t.setDuration(500);
		t.setFillAfter(true);
		tv.startAnimation(t);
	}

	public void slideOutUp(View tv) {
	        // Reverse of slideInDown: fillAfter keeps the view one parent height up, but it stays
	        // VISIBLE.
	        TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
		    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
                     Animation.RELATIVE_TO_PARENT, -1.0f);
		t.setDuration(500);
		t.setFillAfter(true);
		tv.startAnimation(t);
	}
	
	/*
	 * 计数加一并播放计数文字动画
	 * */
	final void advanceCount() {
		// The entry animation's end calls this first, then run() calls it. Each call restarts
		// counterAnimation, whose end schedules the next run().
		shownCount++;
		counterText.setText("" + shownCount);
		countView.startAnimation(counterAnimation);
	}
    
    // 计数未追上时继续递增，否则发出结果事件并复位
    @Override
    public void run() {
		// Example with pendingCount 3: the entry end shows 1, then two runs show 2 and 3, about
		// 700 ms apart. The next run finds 3 equal to 3 and posts the event.
		if (pendingCount > shownCount)
		    advanceCount();
		else {
		    // The event carries pendingCount as its data. Both counts and ready are then reset so
		    // the next sequence starts from 0, and rootView is hidden.
		    EventDispatcher.ResponseEvent e = new EventDispatcher.ResponseEvent(-12);
		    e.data = pendingCount;
		    EventDispatcher.getInstance().post(e);
		    pendingCount = 0;
		    shownCount = 0;
		    ready = true;
		    rootView.setVisibility(View.GONE);

		}
    }
}
