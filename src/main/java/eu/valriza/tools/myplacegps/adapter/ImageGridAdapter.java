/*
 * Backs a grid of map icons in which each cell shows the icon's cached drawable and its name
 * string resource. When an icon has no drawable and loadingPaused is false, getView queues a
 * decode on a one-thread executor. The worker downsamples the resource, caches the result as the
 * item's icon and hands the bitmap to a ThumbnailHandler. That handler sets it only if the cell's
 * ImageView is still tagged with the same position. ItemTouchListener turns a short, nearly still
 * press into message 1 on the constructor's handler, and all listeners share the adapter's
 * touch-down fields.
 */
package eu.valriza.tools.myplacegps.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valriza.tools.myplacegps.R;
import eu.valriza.tools.myplacegps.icon.IndexedBitmap;
import eu.valriza.tools.myplacegps.icon.MapIcon;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private int layoutResId;
	private ArrayList<MapIcon> items;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Receives item selection messages built by postItemMessage; it must be non-null before any
	 * touch ends in a click.
	 */
	private Handler handler = null;
	/**
	 * While true, getView queues no decodes, so cells without a cached icon get a null drawable
	 * until a later getView runs with loading resumed.
	 */
	public boolean loadingPaused = false;
		
	public ImageGridAdapter(Context context, int layoutResourceId, ArrayList<MapIcon> items, Handler handler) {
		
		super();
		
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = items;
		this.resources = context.getResources();
		this.handler = handler;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
      	// A single worker means thumbnails decode one at a time, in request order. Every getView
      	// for an icon without a drawable adds a task, unless loading is paused.
      	executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

	}
	
	// what: message id, arg1: item position, arg2: state, obj: the icon (only for message 1)
	private void postItemMessage(int msgId, int position, int state, MapIcon icon) {

		// Obtaining the message from the handler makes that handler its target, so sendMessage
		// below delivers to it.
		Message msg = handler.obtainMessage();

		msg.what = msgId;

		msg.arg1 = position;

		msg.arg2 = state;

		if (msgId == 1) {
			msg.obj = icon;
		}
		
      	handler.sendMessage(msg);	
	}

	/**
	 * Stored as the cell view's tag so a recycled cell reuses its views without findViewById; item
	 * is the icon the cell was inflated for.
	 */
	public class GridViewHolder {
		
		public MapIcon item;
		public ImageView imageView;
		public TextView nameView;
	
		public GridViewHolder(ImageView imageView, TextView nameView, Boolean chosen, MapIcon item) {
			this.imageView = imageView;
			this.nameView = nameView;
			this.item = item;
		}
	}
	
	// calculate sample size to medium resolution for thumbnail
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Example: a 400x300 image with 48x48 requested gives halves 200x150, then ratios 200/150
	    // at 1, 100/75 at 2 and 50/37 at 4, where 37 is not above 48, so 4 is returned.
	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth) ) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	// set bitmap from resources scaled to width and height
	public Bitmap decodeScaledBitmap(Resources res, int resId, int reqWidth, int reqHeight, boolean exactly) {

		// First, check the dimensions of this image without loading it in memory
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The bounds pass only fills outWidth and outHeight, which calculateInSampleSize reads; no
	    // pixels are allocated.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);

	    // Second, calculate sample size to next power of 2
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    
	    // Finally, decode bitmap with the inSampleSize value set and returns the exact scaled size, if requested
	    options.inJustDecodeBounds = false;
	    Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
	    
	    // exact scale 
	    if ((bitmap != null) && exactly) {
			// Stretches to exactly reqWidth by reqHeight, ignoring aspect ratio, with filtering
			// off.
			bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);	    	
	    }
	    
		return bitmap;
	}
	
	// decode more far from mdpi resolution, if out of memory, try again
	public IndexedBitmap decodeBitmapWithFallback(Resources res, int resId, int sampleSize, int reqWidth, int reqHeight, String category) {
		
		// The index starts at 1 and is overwritten with the sample size that succeeded, so a
		// result with a null bitmap still carries 1.
		IndexedBitmap indexedBitmap = new IndexedBitmap(1, null);
		
		boolean out_of_memory = true;
		boolean out_of_memory_first = false;
		int attemptsLeft = 4;
		int attempts = 0;
		int currentSampleSize = sampleSize;
	
		// Each OutOfMemoryError uses one of four attempts; after the fourth the loop ends with
		// whatever bitmap is held, possibly null.
		while ((attemptsLeft > 0) && out_of_memory) {
			try {

				if (indexedBitmap.bitmap == null) {
					indexedBitmap.bitmap = decodeScaledBitmap(res, resId, reqWidth / (currentSampleSize), reqHeight / (currentSampleSize), false);
				}

				out_of_memory = false;
				indexedBitmap.index = currentSampleSize;

			}  catch (java.lang.OutOfMemoryError ex) {
	        	
				out_of_memory = true;
				out_of_memory_first = true;
				attemptsLeft = attemptsLeft - 1;
				attempts = attempts + 1;
				// With sampleSize 1 the retries use 2, 4 and 6, so a 48 px request shrinks to 24,
				// 12 and 8 px; the value 8 after the fourth failure is never tried.
				currentSampleSize = sampleSize * 2 * attempts;
				
			}  catch (Exception ex) {
			}
			
			// After an out-of-memory failure any bitmap still held is recycled and cleared, so the
			// next pass decodes again at the smaller size.
			if (out_of_memory_first) {
				
				out_of_memory_first = false;
				
				try {
					if (indexedBitmap.bitmap != null) {
					
						indexedBitmap.bitmap.recycle();
						indexedBitmap.bitmap = null;
						
					}
				} catch (Exception ex) {
				}
			}

		}
		return indexedBitmap;		
	}
	
	public void loadThumbnail(final int position, final ImageView imageView, final MapIcon item) {
	
	   // Created with the default Handler constructor, it is bound to the calling thread's looper,
	   // so the ImageView is updated on that thread and not on the worker.
	   Handler thumbnailHandler = new ThumbnailHandler(position, imageView);
	
	    Runnable runnable = new Runnable() {

	        @Override
	        public void run() {
    	       
		        Bitmap bitmap = null;
		        	    	
		        try {
		        	
		        	int smallWidth = resources.getDimensionPixelSize(R.dimen.bitmap_density_small_width);
		        	int smallHeight = resources.getDimensionPixelSize(R.dimen.bitmap_density_small_height);
		        	
		        	DisplayMetrics displayMetrics = resources.getDisplayMetrics(); 
		        	// Density is truncated to an int, at least 1, before dividing: a 96 px dimension
		        	// gives 48 at density 2.0, and stays 96 at 1.5 and at 0.75.
		        	int reqWidth = smallWidth / Math.max(1, (int) displayMetrics.density);
		        	int reqHeight = smallHeight / Math.max(1, (int) displayMetrics.density);
		        	// A sample size of 1 makes the first attempt request the full density-adjusted
		        	// size.
		        	bitmap = decodeBitmapWithFallback(
		        			resources, 
		        			item.imageResId,
		        			1,
		        			reqWidth, 
		        			reqHeight,
		        			"").bitmap;
		        		        	
		        	// A decoded drawable is cached on the item, written from the worker thread.
		        	// Later getView calls show it without loading again.
		        	if (bitmap != null) {
		        		item.icon = new BitmapDrawable(resources, bitmap);
		        	}
		        	
		        } catch (java.lang.OutOfMemoryError ex) {
		        } catch (Exception ex) {
		        }
	        	
		        if (bitmap != null) {
	
		        	try {
			            Message msg = new Message();
			            msg.obj = bitmap;
			            // The message carries only the bitmap; ThumbnailHandler ignores what and
			            // the args.
			            thumbnailHandler.sendMessage(msg);
		        	} catch (Exception ex) {
		        	}
		        }
	        }
	    };
	    // Tasks wait in the single worker's queue, so a fast scroll can queue many loads for cells
	    // that have since changed position.
	    executor.execute(runnable);
	}	
	
	public static class ThumbnailHandler extends Handler {

		private ImageView imageView;
		private int position;
	
		public ThumbnailHandler(int position, ImageView imageView) {
	        this.position = position;
	        this.imageView = imageView;
	    }
	
	   	@Override
	    public void handleMessage(final Message msg) {
	
	   		try {

	   			// The tag is set to the position in getView right after the load is queued; a cell
	   			// recycled for another position fails this check and keeps its new image. A
	   			// missing or non-Integer tag throws and is swallowed.
	   			if (((Integer)this.imageView.getTag()) == this.position) {
	   		    	
	   		    	if (msg.obj != null) {
	
	   		    		Bitmap bitmap = (Bitmap) msg.obj;
	   					this.imageView.setImageBitmap(bitmap);
	
	   		    	}
	   			}
	
			} catch (Exception ex) {
			}
	   	}
	}
	
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    // touch
  	private static final int clickTimeoutMs = 400;
    private static final int clickSlopPix = 10;
  	/**
  	 * Down point and time are adapter fields, not per listener, so an ACTION_UP is measured
  	 * against the most recent ACTION_DOWN on any cell.
  	 */
  	PointF touchDownPoint = new PointF();
    private long touchTime;
    
    public class ItemTouchListener implements View.OnTouchListener {
			
		@Override
		public boolean onTouch(View touched, MotionEvent event) {

			try {
				PointF currentPoint = new PointF(event.getX(), event.getY());
				Animation anim;
				int movedX;
				int movedY;
				
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					touchTime = TimeUtils.nowMillis();
					touchDownPoint.set(currentPoint);
					anim = AnimationUtils.loadAnimation(context, R.anim.anim_item_grid_down);
					if (touched != null) {
						try {
							touched.clearAnimation();
						} catch (Exception ex) {
						}
					}
					try {
						touched.startAnimation(anim);
					} catch (Exception ex) {
					}
					
	    			break;
				case MotionEvent.ACTION_UP:
					long clickElapsedTime = 0;
					try {
						clickElapsedTime = TimeUtils.nowMillis() - touchTime;
						movedX = (int) Math.abs(currentPoint.x - touchDownPoint.x);
						movedY = (int) Math.abs(currentPoint.y - touchDownPoint.y);
						if (touched != null) {
							try {
								touched.clearAnimation();
							} catch (Exception ex) {
							}
						}
						// Example: released after 300 ms having moved 6 px in each axis counts as
						// a click; 400 ms or more, or a move of 10 px or more, does not.
						if ((clickElapsedTime < clickTimeoutMs) && (movedX < clickSlopPix) && (movedY < clickSlopPix)) {
							touched.performClick();
							// The position comes from the tag set on the image view in getView.
							int position = (Integer)touched.getTag();
							MapIcon selectedItem = items.get(position);
							// Sends what 1, arg1 the position, arg2 0 and the MapIcon as obj.
							postItemMessage(1, position, 0, selectedItem);
						}
					} catch (Exception ex) {
					}
				
					break;					
				case MotionEvent.ACTION_CANCEL:
					if (touched != null) {
						try {
							touched.clearAnimation();
						} catch (Exception ex) {
						}
					}
					break;
				} // end switch

			} catch (Exception ex) {
			}
			
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs after this listener.
			return false;
		}	
    }
    // end touch
    
    private ThreadPoolExecutor executor;
    
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		ImageView imageView = null;
		TextView nameView = null;
     	View view = convertView;

      	try {
	        
		  	GridViewHolder holder = (convertView != null) ? (GridViewHolder) convertView.getTag() : null;
			MapIcon item = this.items.get(position);

	        // Only cells without a holder are inflated; a recycled cell keeps its holder, whose
	        // item is not updated to the new position's icon.
	        if (holder == null) {

	            view = inflater.inflate(layoutResId, null);

	            // displayed values 
	            imageView = (ImageView) view.findViewById(R.id.i_igv_iv_imageview);
	            imageView.setTag(position);
	            nameView = (TextView) view.findViewById(R.id.i_igv_tv_name);
	            nameView.setTag(position);

        		holder = new GridViewHolder(imageView, nameView, false, item);
        		view.setTag(holder);

	        } else {
	        	
	        	imageView = holder.imageView;
	        	nameView = holder.nameView;
	        }
	
	        try {
	        
	        	// A decode is queued only when the icon has no cached drawable, so each getView
	        	// for an uncached icon can queue another load until one finishes.
	        	if (item.icon == null) {

					if (!this.loadingPaused) {
				  		
						// loading and create image view
						// using async load thumbnails method
				  		try {
				  			loadThumbnail(position, holder.imageView, item);
				  		} catch (java.lang.OutOfMemoryError ex) {
				  		} catch (Exception ex) {
				  		}
					}
	        	}
		        
		        // The tag must be set for every getView, reused cells included, because
		        // ThumbnailHandler and the touch listener both read it as the current position.
		        holder.imageView.setTag(position);
		        // A null drawable for an icon not yet loaded clears the image left by the cell's
		        // previous position until the thumbnail arrives.
		        holder.imageView.setImageDrawable(item.icon);
  
	        // touch
	        	holder.imageView.setOnTouchListener(new ItemTouchListener());

		        holder.nameView.setTag(position);
		        // The name is looked up from the item's string resource on every bind.
		        holder.nameView.setText(context.getResources().getString(item.nameResId));	        
				
	        	} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			    } catch (Exception ex) {
				ex.printStackTrace();
			}

		}  catch (OutOfMemoryError ex) {
			ex.printStackTrace();
	    } catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
     }
}
