/*
 * Feeds a RecyclerView a mixed list of widget, shortcut and app entries, one row per entry with a
 * label, a size line, an icon and controls to drag, swipe-dismiss or remove it. The item's runtime
 * class picks both the view type and the stable id, and each view type has its own holder that
 * fills the shared item_settings layout in build. Every holder loads its icon off the main path
 * through a Task and first checks one LRU bitmap cache shared by the adapter. Removal goes through
 * Callback.onDismissItem before the row is taken out of the adapter.
 */
package com.fb.iwidget.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.Draw;
import com.fb.iwidget.companion.FilesManager;
import com.fb.iwidget.companion.LruMemoryCache;
import com.fb.iwidget.companion.SimpleGestureListener;
import com.fb.iwidget.companion.Task;
import com.fb.iwidget.companion.recyclerview.BuildViewHolder;
import com.fb.iwidget.companion.recyclerview.DynamicRecyclerView;
import com.fb.iwidget.companion.recyclerview.RecyclerAdapter;
import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.service.WidgetInfo;
import com.fb.iwidget.utils.WidgetUtils;

public class PreferencesAdapter extends RecyclerAdapter<Object> {

	/**
	 * Receives the item behind a row: onItemTap from the widget menu's settings action,
	 * onDismissItem from any row's remove action.
	 */
	private Callback callback;
	/**
	 * View type codes returned by getItemViewType; anything that is not one of the three model
	 * classes gets -1 there instead.
	 */
	private static final int TYPE_WIDGET = 0;
	private static final int TYPE_SHORTCUT = 1;
	private static final int TYPE_APP = 2;
	private PackageManager packageManager;
	/**
	 * One cache for all three holder types; the key prefixes ("appWidgetId_", the raw intent URI,
	 * "cache" plus item id) keep their entries apart, and clearAll empties it.
	 */
	private LruMemoryCache cache = LruMemoryCache.build();

	/**
	 * Implemented by the screen that owns the list, which learns of removals and settings taps
	 * only through these two methods.
	 */
	public interface Callback {
		public void onDismissItem(Object object);

		public void onItemTap(Object object);
	}

	public PreferencesAdapter(Context context, Callback callback) {
		this.callback = callback;
		packageManager = context.getPackageManager();
		// Stable ids rely on getItemId giving each item the same number across rebinds.
		setHasStableIds(true);
	}

	@Override
	public BuildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BuildViewHolder buildViewHolder;
		// A -1 view type for null or unknown items lands in the default branch, so it gets a
		// widget holder.
		switch (viewType) {
		case TYPE_SHORTCUT:
			buildViewHolder = new ItemShortcut(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false));
			break;
		case TYPE_APP:
			buildViewHolder = new ItemApp(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false));
			break;
		default:
			buildViewHolder = new ItemWidget(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false));
			break;
		}
		return buildViewHolder;
	}

	@Override
	public long getItemId(int position) {
		// Each class gets a decimal prefix glued before its id, so the three kinds do not share
		// ids; for example a shortcut with id 42 becomes "200042", parsed to 200042.
		Object object = getItemAt(position);
		if (object == null) {
			return -1;
		} else if (object instanceof WidgetInfo) {
			WidgetInfo widgetInfo = (WidgetInfo) object;
			return Integer.parseInt("1000" + widgetInfo.widget.getId());
		} else if (object instanceof Shortcut) {
			Shortcut shortcut = (Shortcut) object;
			return Integer.parseInt("2000" + shortcut.getId());
		} else if (object instanceof App) {
			App app = (App) object;
			return Integer.parseInt("3000" + app.getId());
		} else {
			return -1;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The checks run in the same order as in getItemId, so an item's view type and id prefix
		// always agree.
		Object object = getItemAt(position);
		if (object == null) {
			return -1;
		} else if (object instanceof WidgetInfo) {
			return TYPE_WIDGET;
		} else if (object instanceof Shortcut) {
			return TYPE_SHORTCUT;
		} else if (object instanceof App) {
			return TYPE_APP;
		} else {
			return -1;
		}
	}

	@Override
	public void clearAll() {
		// Cached icons are dropped along with the items, so a later fill of the list loads them
		// afresh.
		super.clearAll();
		cache.evictAll();
	}

	/**
	 * Row for a placed widget: provider label, the widget's width and height in the description,
	 * and the provider's icon.
	 */
	private class ItemWidget extends BuildViewHolder<WidgetInfo> {

		/**
		 * The icon load in flight for the item this recycled holder last showed.
		 */
		private Task task;

		ItemWidget(View itemView) {
			super(itemView);
		}

		@Override
		public void build(WidgetInfo widgetInfo) {

			((TextView) findViewById(android.R.id.text1)).setText(WidgetUtils.getWidgetLabel(getContext(), widgetInfo.appWidgetProviderInfo));
			((TextView) findViewById(android.R.id.text2)).setText(getContext().getString(R.string.widget_description, "", widgetInfo.widget.getWidth(), widgetInfo.widget.getHeight()));
			final ImageView icon = (ImageView) findViewById(android.R.id.icon1);

			// The holder may be rebound to another item before the previous load ends, so that
			// load is cancelled before a new one starts.
			if (task != null) {
				task.cancel(true);
			}
			task = new Task<>(widgetInfo, new Task.AsyncCallback<WidgetInfo, Bitmap>() {
				@Override
				public void onPreExecute() {

				}

				@Override
				public Bitmap onLoad(WidgetInfo widgetInfo) {
					// Keyed by the widget's own id, so two widgets from the same provider each get
					// their own cache entry.
					String key = "appWidgetId_" + widgetInfo.widget.getId();
					Bitmap bitmap = cache.getBitmapFromMemCache(key);
					if (bitmap == null) {
						bitmap = Draw.drawableToBitmap(WidgetUtils.getWidgetIcon(getContext(), widgetInfo.appWidgetProviderInfo));
						cache.addBitmapToMemoryCache(key, bitmap);
					}
					return bitmap;
				}

				@Override
				public void onFinish(Bitmap bitmap) {
					icon.setImageBitmap(bitmap);
				}

				@Override
				public void onCancelled() {

				}

				@Override
				public void onError(Exception e) {

				}
			}).run(true);

			// Only a confirmed horizontal scroll hands the row to the list's dismiss handling;
			// returning false leaves the touch for other handlers.
			findViewById(R.id.layout_content).setOnTouchListener(new SimpleGestureListener(getView()) {
				@Override
				public boolean onScrollConfirmed(View view, MotionEvent motionEvent, int direction) {
					// A left or right start turns the swipe into a dismiss gesture. This
					// only happens when the list is a DynamicRecyclerView.
					if (direction == Gravity.LEFT || direction == Gravity.RIGHT) {
						RecyclerView recyclerView = getAttachedRecyclerView();
						if (recyclerView != null && recyclerView instanceof DynamicRecyclerView) {
							((DynamicRecyclerView) recyclerView).startDismissing();
						}
					}
					return false;
				}
			});

			// Dragging starts on the first touch of the handle, with a key-press haptic, instead
			// of waiting for a long press.
			findViewById(R.id.drag_handle).setOnTouchListener(new SimpleGestureListener(getContext()) {
				@Override
				public boolean onDown(MotionEvent motionEvent) {
					getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					RecyclerView recyclerView = getAttachedRecyclerView();
					if (recyclerView != null && recyclerView instanceof DynamicRecyclerView) {
						((DynamicRecyclerView) recyclerView).startDragging();
					}
					return false;
				}
			});

			findViewById(R.id.overflow_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PopupMenu popup = new PopupMenu(getContext(), view);
					popup.inflate(R.menu.menu_settings_overflow);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.action_settings:
								// Passes the current item by adapter position, read at the moment
								// of the tap, not the item given to build.
								callback.onItemTap(getItemAt(getAdapterPosition()));
								break;
							case R.id.action_remove:
								// The callback runs first, while getAdapterPosition still points
								// at the item being removed; after remove that position may hold a
								// different item.
								callback.onDismissItem(getItemAt(getAdapterPosition()));
								remove(getAdapterPosition(), true);
								break;
							}
							// Returning false for every menu item, handled or not.
							return false;
						}
					});
					popup.show();
				}
			});

		}

	}

	/**
	 * Row for a saved shortcut, labelled with its stored name and a fixed 1 by 1 size.
	 */
	private class ItemShortcut extends BuildViewHolder<Shortcut> {

		private Task task;

		ItemShortcut(View itemView) {
			super(itemView);
		}

		@Override
		public void build(final Shortcut shortcut) {
				try {
					// Parses the stored URI; if this throws, the catch at the end only logs, and
					// the row keeps whatever its views showed before.
					final Intent intent = Intent.getIntent(shortcut.getIntentUri());
					((TextView) findViewById(android.R.id.text1)).setText(shortcut.getName());
					((TextView) findViewById(android.R.id.text2)).setText(getContext().getString(R.string.widget_description, "", 1, 1));
					final ImageView icon = (ImageView) findViewById(android.R.id.icon1);
					// Cleared first so a recycled row does not show the previous item's icon while
					// the new one loads.
					icon.setImageDrawable(null);
					if (task != null) {
						task.cancel(true);
					}
					task = new Task<>(shortcut, new Task.AsyncCallback<Shortcut, Bitmap>() {
						@Override
						public void onPreExecute() {

						}

						@Override
						public Bitmap onLoad(Shortcut shortcut) {
							// The intent URI is the key here, so shortcuts with the same intent
							// share one cached bitmap.
							String key = shortcut.getIntentUri();
							Bitmap bitmap = cache.getBitmapFromMemCache(key);
							if (bitmap == null) {
								FilesManager filesManager = new FilesManager(getContext());
								// Second source after the memory cache: a bitmap saved under the
								// URI in the "shortcutsCache" folder.
								bitmap = filesManager.loadImageFromCache("shortcutsCache", shortcut.getIntentUri());
								try {
									if (bitmap == null && shortcut.getIconResName() != null) {
										String shortcutPackageName;
										// The package whose resources hold the icon comes from the
										// explicit component if there is one, else from the
										// intent's target package.
										if(intent.getComponent() != null) {
											shortcutPackageName = intent.getComponent().getPackageName();
										} else {
											shortcutPackageName = intent.getPackage();
										}
										Resources resources = packageManager.getResourcesForApplication(shortcutPackageName);
										int iconId = resources.getIdentifier(shortcut.getIconResName(), "drawable", null);
										Drawable drawable = resources.getDrawable(iconId);
										bitmap = Draw.drawableToBitmap(drawable);
									}
									// Last source: the icon of the activity the intent resolves
									// to.
									if (bitmap == null) {
										bitmap = Draw.drawableToBitmap(packageManager.getActivityIcon(intent));
									}
								} catch (Exception ignored) {

								}
								cache.addBitmapToMemoryCache(key, bitmap);

							}
							return bitmap;
						}

						@Override
						public void onFinish(Bitmap bitmap) {
							icon.setImageBitmap(bitmap);
						}

						@Override
						public void onCancelled() {

						}

						@Override
						public void onError(Exception e) {

						}
					}).run(true);

					// Same swipe and drag wiring as the widget row.
					findViewById(R.id.layout_content).setOnTouchListener(new SimpleGestureListener(getView()) {
						@Override
						public boolean onScrollConfirmed(View view, MotionEvent motionEvent, int direction) {
							if (direction == Gravity.LEFT || direction == Gravity.RIGHT) {
								RecyclerView recyclerView = getAttachedRecyclerView();
								if (recyclerView != null && recyclerView instanceof DynamicRecyclerView) {
									((DynamicRecyclerView) recyclerView).startDismissing();
								}
							}
							return false;
						}
					});

					findViewById(R.id.drag_handle).setOnTouchListener(new SimpleGestureListener(getContext()) {
						@Override
						public boolean onDown(MotionEvent motionEvent) {
							getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							RecyclerView recyclerView = getAttachedRecyclerView();
							if (recyclerView != null && recyclerView instanceof DynamicRecyclerView) {
								((DynamicRecyclerView) recyclerView).startDragging();
							}
							return false;
						}
					});

					findViewById(R.id.overflow_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							PopupMenu menu = new PopupMenu(getContext(), view);
							// This menu handles only remove; shortcuts have no settings action.
							menu.inflate(R.menu.menu_settings_overflow_shortcut);
							menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									switch (item.getItemId()) {
									case R.id.action_remove:
										callback.onDismissItem(getItemAt(getAdapterPosition()));
										remove(getAdapterPosition(), true);
										break;
									}
									return false;
								}
							});
							menu.show();
						}
					});

				} catch (Exception e) {
					// Any failure in building the row, including a bad intent URI, ends here with
					// a debug log only.
					Log.d("debug", "buildShortcutError " + e.getMessage());
				}

		}

	}

	/**
	 * Row for a launcher app, labelled and drawn from the activity named by the stored component.
	 */
	private class ItemApp extends BuildViewHolder<App> {

		private Task task;

		ItemApp(View itemView) {
			super(itemView);
		}

		@Override
		public void build(final App app) {
			try {
				// The stored string is a flattened component, package and class joined by a slash.
				final ComponentName componentName = ComponentName.unflattenFromString(app.getComponentName());
				// This throws when the component is not installed. The catch at the end then
				// clears the row's label and icon.
				final ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
				((TextView) findViewById(android.R.id.text1)).setText(activityInfo.loadLabel(packageManager));
				((TextView) findViewById(android.R.id.text2)).setText(getContext().getString(R.string.widget_description, "", 1, 1));
				final ImageView icon = (ImageView) findViewById(android.R.id.icon1);
				icon.setImageDrawable(null);
				if (task != null) {
					task.cancel(true);
				}
				task = new Task<>(app, new Task.AsyncCallback<App, Bitmap>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public Bitmap onLoad(App app) {
						// getItemId here is the adapter's stable id, so an app with id 7 is cached
						// under "cache30007".
						String key = "cache" + getItemId();
						Bitmap bitmap = cache.getBitmapFromMemCache(key);
						if (bitmap == null) {
							bitmap = Draw.drawableToBitmap(activityInfo.loadIcon(packageManager));
							cache.addBitmapToMemoryCache(key, bitmap);
						}
						return bitmap;
					}

					@Override
					public void onFinish(Bitmap bitmap) {
						icon.setImageBitmap(bitmap);
					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onError(Exception e) {

					}
				}).run(true);

				findViewById(R.id.layout_content).setOnTouchListener(new SimpleGestureListener(getView()) {
					@Override
					public boolean onScrollConfirmed(View view, MotionEvent motionEvent, int direction) {
						if (direction == Gravity.LEFT || direction == Gravity.RIGHT) {
							RecyclerView recyclerView = getAttachedRecyclerView();
							if (recyclerView != null && recyclerView instanceof DynamicRecyclerView) {
								((DynamicRecyclerView) recyclerView).startDismissing();
							}
						}
						return false;
					}
				});

				findViewById(R.id.drag_handle).setOnTouchListener(new SimpleGestureListener(getContext()) {
					@Override
					public boolean onDown(MotionEvent motionEvent) {
						getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						RecyclerView recyclerView = getAttachedRecyclerView();
						if (recyclerView != null && recyclerView instanceof DynamicRecyclerView) {
							((DynamicRecyclerView) recyclerView).startDragging();
						}
						return false;
					}
				});

				findViewById(R.id.overflow_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PopupMenu menu = new PopupMenu(getContext(), view);
						// Apps reuse the shortcut menu, so remove is their only action.
						menu.inflate(R.menu.menu_settings_overflow_shortcut);
						menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
								case R.id.action_remove:
									callback.onDismissItem(getItemAt(getAdapterPosition()));
									remove(getAdapterPosition(), true);
									break;
								}
								return false;
							}
						});
						menu.show();
					}
				});
			} catch (Exception ignored) {
				// A missing component or any other failure cancels a pending load and blanks the
				// label and icon so the row does not keep another app's data.
				if (task != null) task.cancel(true);
				((TextView) findViewById(android.R.id.text1)).setText(null);
				((ImageView) findViewById(android.R.id.icon1)).setImageDrawable(null);
			}
		}

	}

}
