/*
 * Shows the home screen of the study app, a grid of practice modes for the current course, and
 * routes each tap to the right screen or network request. onCreateView builds the grid from the
 * parallel texts and images arrays, which getValue first swaps for the course's own set when the
 * course is bought. Taps go to SelectUnitAct with a LearnType code, or start a request chain. Mock
 * tests run getLastPaper, then loadInit or loadHistoryInit, then QuestionAct; the buy flow runs
 * getcategory, then the handler, then getCourseCategory, then ClassesListAct. The shared
 * testPaper, unit and LearnTypeName values are set before each screen starts.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.talnono.domain.Course;
import cn.talnono.domain.Exam;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.pc.ClassesListAct;
import cn.talnono.question.BaseFragment;
import cn.talnono.question.QuestionAct;
import cn.talnono.question.SelectUnitAct;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog.ButtonClickListener;
import cn.talnono.view.HomePopWindow;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set curCourse and showText before the view is created, because onCreateView reads them once to
 * pick the title, the banner and the grid entries.
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

	/**
	 * Action id passed to post by loadInit; onResponseOk matches on it to open the question
	 * screen.
	 */
	public static final int REQUEST_LOAD_INIT = 0;
	/**
	 * Message code the handler turns into getCourseCategory(buyId) once getcategory has found a
	 * matching category id.
	 */
	protected static final int GET_CATEGORY_SUCCESS = 2;

	/**
	 * 当前课程
	 */
	public Course curCourse;

	private static final int MYCOURSESTYLE = 11;

	private static final int REQUEST_CHECKCOURSE = 22;

	/**
	 * When true, the user has not bought the course: the buy banner is shown, grid taps ask to
	 * buy, and the home menu button does nothing.
	 */
	public boolean showText = false;

	/**
	 * Last parsed paper; each time, the same object is also put in App.getInstance().testPaper for
	 * QuestionAct to read.
	 */
	private TestPaper testPaper;

	/**
	 * 课程类型，默认为0
	 */
	public int courseType = 0;

	/**
	 * Backing rows for the grid adapter, one map per menu entry, built from texts and images in
	 * the same order.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	public SimpleAdapter saImageItems;
	public TextView lblTitle;
	private ImageView btn_home_menu;
	public LinearLayout notClass;
	public TextView goBuy;

	/**
	 * Category id found by getcategory; reset to null at the start of each scan, and read by the
	 * handler when GET_CATEGORY_SUCCESS arrives.
	 */
	private String buyId;

	/**
	 * Drawable ids paired by index with texts; the click listener finds a mode by
	 * images[position], so both arrays must stay the same length and order as lstImageItem.
	 */
	public int[] images = { R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
			R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
			R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_test_selector, };

	public String[] texts = { "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "历年真题" };

	public GridView gridView;

	/**
	 * Static label of the last chosen mode, set just before each mode screen is started so other
	 * screens can read it.
	 */
	public static String LearnTypeName = "";
	public static final int GET_HISTORY_PAPER = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case GET_CATEGORY_SUCCESS:

				getCourseCategory(buyId);

				break;

			case 1000:
				showToast(String.valueOf(msg.obj));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title starts as a prompt to choose a course. It changes to the course name when
		// curCourse is set. Only a bought course (hasBuy, checked through a new
		// LeftSlidingMenuFragment) gets its own menu set via getValue.
		View view = inflater.inflate(R.layout.fragment_home, null);

		lblTitle = (TextView) view.findViewById(R.id.title_bar_name);
		lblTitle.setText("请选择课程");

		if (curCourse != null && new LeftSlidingMenuFragment().hasBuy(curCourse)) {
			lblTitle.setText(curCourse.getCourseName());
			// getValue must run before the loop below, so that the adapter is built from the
			// course's arrays and not the six default entries.
			getValue(curCourse);
		} else if (curCourse != null) {
			lblTitle.setText(curCourse.getCourseName());
		}

		notClass = (LinearLayout) view.findViewById(R.id.not_have_class);
		goBuy = (TextView) view.findViewById(R.id.now_to_buy);
		if (showText) {
			notClass.setVisibility(View.VISIBLE);
			goBuy.setOnClickListener(this);
		} else {
			notClass.setVisibility(View.GONE);
		}

		view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);

		btn_home_menu = (ImageView) view.findViewById(R.id.btn_home_menu);
		btn_home_menu.setOnClickListener(this);

		gridView = (GridView) view.findViewById(R.id.homegGridView);
		gridView.setFocusable(false);
		// A transparent selector removes the default highlight drawn behind grid cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 生成动态数组，加入数据
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Each row maps "itemImage" and "itemText" to the matching view ids in item_homebtn
		// through the SimpleAdapter from/to arrays.
		for (int i = 0; i < texts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);// 添加图像资源的ID
			map.put("itemText", texts[i]);// 按序号做ItemText
			lstImageItem.add(map);
		}
		saImageItems = new SimpleAdapter(context, lstImageItem,
				R.layout.item_homebtn,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.itemImage, R.id.itemText });
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new ItemClickListener());
		return view;
	}

	@Override
	public void onClick(View v) {
		// The title menu button always opens the sliding menu, while the home menu button depends
		// on showText and on whether a course is chosen.
		switch (v.getId()) {

		// 左一栏
		case R.id.title_bar_menu_btn:
			((MainAct) getActivity()).leftSlidingMenu.showMenu();
			break;

		case R.id.btn_home_menu:
			if (showText) {

			} else {
				if (curCourse == null) {
					showLeft();

				} else {
					// The popup gets the current course so its own actions run against it, and it
					// is anchored under the menu button.
					HomePopWindow popWindow = new HomePopWindow(getActivity());
					popWindow.curCourse = curCourse;
					popWindow.showAsDropDown(btn_home_menu);
				}
			}
			break;

		case R.id.now_to_buy:
			// Starts the buy flow: find the category id for the selected exam, then open the class
			// list.
			getcategory();
			break;

		}
	}

	/**
	 * GridView子项点击监听器
	 * 
	 */
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, // The AdapterView where the click
														// happened
				View view, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter
				long rowid // The row id of the item that was clicked
		) {
			// Without a purchase, every cell shows the same confirm dialog; confirming starts
			// getcategory, and cancel passes null so the dialog just closes.
			if (showText) {
				((BaseAct) getActivity()).showAlertDialog(
						getString(R.string.app_alert), "您尚未购买此课程，马上购买？",
						getString(R.string.app_confirm),
						new ButtonClickListener() {

							@Override
							public void onButtonClick(int button, View v) {
								getcategory();
							}
						}, getString(R.string.app_cancel), null);
			} else {
				// Switching on the drawable id rather than the position keeps each mode on the
				// right action, whichever of the four menu layouts from getValue is shown.
				switch (images[position]) {
				case R.drawable.main_menu_test_selector:

					if (curCourse != null) {
						Intent intent = new Intent(context,
								SelectUnitAct.class);
						intent.putExtra("title", "历年真题");
						intent.putExtra("LearnType", "11");
						LearnTypeName = "历年真题";
						startActivity(intent);

					} else {
						showLeft();
					}
					break;

				case R.drawable.main_menu_practice_selector:

					if (curCourse != null) {
						Intent intent = new Intent(context,
								SelectUnitAct.class);
						intent.putExtra("title", "随手练一练");
						intent.putExtra("LearnType", "16");
						LearnTypeName = "随手练一练";
						startActivity(intent);
					}

					else {
						showLeft();
					}
					break;

				case R.drawable.main_menu_mode_selector:

					if (curCourse != null) {
						Intent intent = new Intent(context,
								SelectUnitAct.class);
						intent.putExtra("title",
								getString(R.string.practice_mode));
						intent.putExtra("LearnType", "2");
						LearnTypeName = "章节练习";
						startActivity(intent);
					} else {
						showLeft();

					}
					break;

				case R.drawable.main_menu_self_test_selector:

					if (curCourse != null) {
						Intent intent = new Intent(context,
								SelectUnitAct.class);
						intent.putExtra("title", "章节测试");
						intent.putExtra("LearnType", "3");
						LearnTypeName = "章节测试";
						startActivity(intent);

					} else {
						showLeft();

					}
					break;

				// Mock tests do not go through unit selection. They first ask the server whether
				// an earlier paper exists.
				case R.drawable.main_menu_simulation_test_selector:
					if (curCourse != null) {
						getLastPaper("5");
						 LearnTypeName = "模拟测试";
					} else {
						showLeft();

					}
					break;

				case R.drawable.main_menu_question_selector:

					if (curCourse != null) {
						Intent intent = new Intent(context,
								SelectUnitAct.class);
						intent.putExtra("title", "错题回顾");
						intent.putExtra("LearnType", "7");
						LearnTypeName = "错题回顾";
						startActivity(intent);
					} else {
						showLeft();

					}
					break;

				// The pre-exam item only appears after getValue, and opens only once checkcourse
				// confirms it with the server.
				case R.drawable.main_menu_inscribe_selector:
					if (curCourse != null) {

						checkcourse();

					} else {
						showLeft();
					}
					break;

				// The video item also only exists in the getValue layouts where the course's
				// isvideo is "yes".
				case R.drawable.main_menu_video_selector:

					if (curCourse != null) {
						Intent intent = new Intent(context,
								SelectUnitAct.class);
						intent.putExtra("title", "观看视频");
						intent.putExtra("LearnType", "14");
						LearnTypeName = "观看视频";
						startActivity(intent);
					} else {
						showLeft();
					}
					break;

				}
			}
		}
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId)
			throws Exception {
		// Only REQUEST_LOAD_INIT is handled here. Other action ids, such as MYCOURSESTYLE, fall to
		// the default branch and are ignored.
		switch (actionId) {
		case REQUEST_LOAD_INIT:
			testPaper = App.getInstance().testPaper = TestPaper
					.parse(jsonObject);
			// A paper with questions opens QuestionAct under a placeholder unit with id -1, since
			// mock tests span the whole course. An empty paper shows a toast, or only a console
			// line when the course is not bought.
			if (testPaper.getQuestionList().size() > 0) {
				Intent intent = new Intent(context, QuestionAct.class);
				Unit unit = new Unit();
				unit.setUnitid(-1);
				App.getInstance().unit = unit;
				intent.putExtra("learnType", "5");
				startActivity(intent);
			} else {
				if (showText) {
					System.out
							.println("---===-------==----->>>暂未购买该课程！！！");
				} else {
					showToast("当前章节暂无试题");
				}
			}
			break;

		default:
			break;

		}

	}

	/**
	 * Asks for a fresh paper for the whole course: unitid is sent empty, and the reply arrives in
	 * onResponseOk under REQUEST_LOAD_INIT. curCourse must be non-null.
	 */
	private void loadInit(String learnType) {
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		params.put("unitid", "");
		params.put("type", learnType);
		params.put("videosource", "blws");
		// Uses the BaseFragment post helper, so error-code checks happen there before onResponseOk
		// is called.
		post("https://api.learning-app.example/App/loadinit.ashx", params, REQUEST_LOAD_INIT);
	}

	// 加载历史试卷
	private void loadHistoryInit(String paperid) {

		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("paperid", paperid);
		params.put("videosource", "blws");
		// Unlike loadInit, this calls VolleyHttpUtil directly and checks errcode in its own
		// listener.
		VolleyHttpUtil.post("https://api.learning-app.example/App/loadinitbylid.ashx", params,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {

							JSONObject jsonObject = new JSONObject(response);
							int errcode = jsonObject.optInt("errcode");
							// For errcode 40051, refreshSessionId is called with the current
							// session id. Since the code is still non-zero, the errmsg toast below
							// is shown as well, and this request is not retried.
							if (40051 == errcode) {
							    String sessionid = App.getAccount(context).getSessionid();
							    refreshSessionId(sessionid);
                            }
							if (errcode != 0) {
								showToast(jsonObject.optString("errmsg"));
								return;
							}
							// Same success path as onResponseOk: store the paper, set a unit with
							// id -1, and open QuestionAct with learnType "5".
							testPaper = App.getInstance().testPaper = TestPaper
									.parse(jsonObject);
							if (testPaper.getQuestionList().size() > 0) {
								Intent intent = new Intent();
								Unit unit = new Unit();
								unit.setUnitid(-1);
								App.getInstance().unit = unit;
								intent.setClass(context, QuestionAct.class);
								intent.putExtra("learnType", "5");
								startActivity(intent);
							} else {
								showToast("当前章节暂无试题");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure is reported through handler code 1000, which shows
							// the text as a toast.
							handler.obtainMessage(1000, "Json格式错误")
									.sendToTarget();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError ve) {
						ve.printStackTrace();
					}
				});
	}

	// 加载最后一次试卷
	private void getLastPaper(final String learnType) {
		// unitid "-1" asks for the course-wide last paper, matching the -1 unit used when the
		// paper is opened.
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		params.put("unitid", "-1");
		params.put("type", learnType);
		VolleyHttpUtil.post("https://api.learning-app.example/App/getlastpaper.ashx", params, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int errcode = jsonObject.optInt("errcode");
					if (0 == errcode) {
						final String paperid = jsonObject.optString("paperid");
						// A paperid of "0" means there is no earlier paper, so a fresh one is
						// loaded at once. Any other id asks the user first: confirm resumes that
						// paper through loadHistoryInit, cancel loads a fresh one.
						if (paperid.equals("0")) {
							loadInit("5");
						} else {
							((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert), "是否导入最近一次的学习记录？",
									getString(R.string.app_confirm), new ButtonClickListener() {
										// 是
										@Override
										public void onButtonClick(int button, View v) {
											loadHistoryInit(paperid);
										}
									}, getString(R.string.app_cancel), new ButtonClickListener() {
										// 否

										@Override
										public void onButtonClick(int button, View v) {
											loadInit("5");
										}
									});
						}
					} else {
						showToast(jsonObject.optString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1000, "Json格式错误").sendToTarget();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network failure shows the no-questions toast, not a connection message.
				showToast("当前章节暂无试题");
				error.printStackTrace();
			}
		});
	}

	// 为Adapter传数据
	public void getValue(Course curCourse) {
		// Chooses one of four menu layouts from the course's isvideo and isyearsquestion flags.
		// Example: "yes" and "no" gives seven entries, ending with the pre-exam and video items
		// and without past papers. Any other flag values keep the current arrays.
		if ("yes".equals(curCourse.getIsvideo()) && "yes".equals(curCourse.getIsyearsquestion())) {
			String[] str = { "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "历年真题", "考前押题", "观看视频" };
			int[] pic = { R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
					R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
					R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_test_selector,
					R.drawable.main_menu_inscribe_selector, R.drawable.main_menu_video_selector };
			texts = str;
			images = pic;
		} else if ("yes".equals(curCourse.getIsvideo()) && "no".equals(curCourse.getIsyearsquestion())) {
			String[] str = { "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "考前押题", "观看视频" };
			int[] pic = { R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
					R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
					R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_inscribe_selector,
					R.drawable.main_menu_video_selector };
			texts = str;
			images = pic;
		} else if ("no".equals(curCourse.getIsvideo()) && "yes".equals(curCourse.getIsyearsquestion())) {
			String[] str = { "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "历年真题", "考前押题" };
			int[] pic = { R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
					R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
					R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_test_selector,
					R.drawable.main_menu_inscribe_selector };
			texts = str;
			images = pic;
		} else if ("no".equals(curCourse.getIsvideo()) && "no".equals(curCourse.getIsyearsquestion())) {
			String[] str = { "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "考前押题" };
			int[] pic = { R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
					R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
					R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_inscribe_selector };
			texts = str;
			images = pic;
		}
	}

	/**
	 * Shows a prompt toast whose button opens the sliding menu so the user can pick a course;
	 * every mode uses it when curCourse is null.
	 */
	private void showLeft() {
		showToast("请选择要学习的课程", new ButtonClickListener() {

			@Override
			public void onButtonClick(int button, View v) {
				((MainAct) getActivity()).leftSlidingMenu
						.showMenu();
			}
		});
	}

	private void checkcourse() {
		// The progress dialog is dismissed first in both the success and the error callbacks. A
		// reply that fails to parse is still dismissed, because dismiss runs before decoding.
		final ProgressDialog progressDialog = ProgressDialog.show(context,
				null, "正在加载......");

		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		VolleyHttpUtil.post("https://localapi.learning-app.example/app/checkcourse.ashx", params,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							progressDialog.dismiss();
							JSONObject jsonObject = new JSONObject(
									URLDecoder.decode(response, "utf-8"));
							int errcode = jsonObject.optInt("errcode");
							// When errcode is non-zero, nothing is shown to the user.
							if (0 == errcode) {
								String checkCourse = jsonObject
										.optString("openyati");

								// openyati "0" and "2" each show an explanatory toast, "1" opens
								// unit selection with LearnType "6", and any other value does
								// nothing.
								if (TextUtils.equals(checkCourse, "0")) {
									showToast("未到押题开放时间，详情请咨询您的私人学习顾问",
											new ButtonClickListener() {

												@Override
												public void onButtonClick(
														int button, View v) {
													dismissDialog();
												}
											});
								}

								if (TextUtils.equals(checkCourse, "1")) {
									Intent intent = new Intent(context,
											SelectUnitAct.class);
									intent.putExtra("title", "考前押题");
									intent.putExtra("LearnType", "6");
									LearnTypeName = "考前押题";
									startActivity(intent);

								}

								if (TextUtils.equals(checkCourse, "2")) {
									showToast("您选购的班型没有考前押题，详情请咨询您的私人学习顾问",
											new ButtonClickListener() {

												@Override
												public void onButtonClick(
														int button, View v) {
													dismissDialog();
												}
											});

								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						error.printStackTrace();
					}
				});
	}

	private void getcategory() {
		// Posts through the BaseFragment helper with GET_CATEGORY_SUCCESS as the action id, and
		// also sends the same request through VolleyHttpUtil. The Volley listener below does the
		// category scan.
		post("http://api.learning-app.example/App/getcategory.ashx", new ArrayList(),
				GET_CATEGORY_SUCCESS);
		VolleyHttpUtil.post("http://api.learning-app.example/App/getcategory.ashx", null,
				new Listener<String>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(URLDecoder
									.decode(response, "utf-8"));
							int errcode = jsonObject.optInt("errcode");
							if (0 == errcode) {

								JSONArray bigclassArray = jsonObject
										.optJSONArray("bigclass");
								if (bigclassArray != null
										&& bigclassArray.length() > 0) {
									// Clearing buyId first means a failed scan reports "暂无课程" and
									// never reuses an id from an earlier call.
									buyId = null;
									// Each bigclass holds a smallclass array, and a smallclass
									// matches when its title equals
									// LeftSlidingMenuFragment.mExam's title. The break only leaves
									// the inner loop, so later bigclasses are still scanned.
									// Example: matches in bigclass 0 and bigclass 2 leave buyId
									// set from bigclass 2.
									for (int i = 0; i < bigclassArray.length(); i++) {
										Exam bigClass = new Exam();
										JSONObject bigclass = bigclassArray
												.optJSONObject(i);
										bigClass.setId(bigclass.optString("id"));
										bigClass.setTitle(bigclass.optString("title"));
										JSONArray smallclassArray = bigclass
												.optJSONArray("smallclass");
										if (smallclassArray != null
												&& smallclassArray.length() > 0) {
											for (int j = 0; j < smallclassArray
													.length(); j++) {
												JSONObject smallclass = smallclassArray
														.optJSONObject(j);
												System.out.println("----------------"+smallclass.optString("title"));
												System.out.println("----------------"+LeftSlidingMenuFragment.mExam.getTitle());
												if(smallclass.optString("title").equals(LeftSlidingMenuFragment.mExam.getTitle())){
													buyId = smallclass.optString("id");
													break;
												}
												
											}
										}

									}
									
									
									// The next step goes through the handler: GET_CATEGORY_SUCCESS
									// triggers getCourseCategory(buyId), and code 1000 shows the
									// text as a toast.
									if (buyId != null) {
										handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
									} else {
										handler.obtainMessage(1000, "暂无课程").sendToTarget();
									}
								} else {
									handler.obtainMessage(1000, "获取考试门类为空")
											.sendToTarget();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						error.printStackTrace();

					}
				});
	}

	/**
	 * Fetches the courses for one category id. If the list is non-empty, the whole decoded JSON
	 * goes to ClassesListAct as the "exam" string extra, for that screen to parse.
	 */
	private void getCourseCategory(String categoryid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("categoryid", categoryid);
		VolleyHttpUtil.post("http://api.learning-app.example/App/getcoursebycategory.ashx", params,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(URLDecoder
									.decode(response, "utf-8"));
							int errcode = jsonObject.optInt("errcode");
							if (0 == errcode) {

								JSONArray courselistArray = jsonObject
										.optJSONArray("courselist");
								String coursetype = jsonObject
										.optString("coursetype");
								System.out.println("===---]]]---->>>>"
										+ coursetype);
								if (courselistArray != null
										&& courselistArray.length() > 0) {

									Intent intent = new Intent(context,
											ClassesListAct.class);
									intent.putExtra("exam",
											jsonObject.toString());
									startActivity(intent);

								} else {
									// An empty or missing courselist shows a toast. A non-zero
									// errcode and network errors are only logged.
									showToast("暂无课程");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						error.printStackTrace();

					}
				});
	}

	/**
	 * Asks for the user's course list in one page of up to 100 entries, tagged with MYCOURSESTYLE
	 * for onResponseOk.
	 */
	private void getMycourse() {

		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");
		post("https://api2.learning-app.example/Api/mycourse.ashx", params, MYCOURSESTYLE);
	}

}
