/*
 * Shows CategoryItem2 entries as subcategory cards with an image, a name and an optional count
 * badge. One of three card layouts is chosen from AppConfig.premiumEnabled and the layout flag.
 * deductPoints lowers an item's count, clears its new flag and records the drop in pendingDelta
 * and animatePending. The rebind it triggers then runs animateCount from the old value down to the
 * new one. Each running count animator is stored as a tag on the count view so bindEntity can
 * cancel it when the holder is reused.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavDrawerActivity;
import com.seltavik.cg.russia.R;

import config.AppConfig;
import app.data.AppConstants;
import app.data.AppUtils;
import model.CategoryItem2;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller; elements are cast to CategoryItem2 and their counts are changed in
     * place by deductPoints.
     */
    private final ArrayList items;
    private LayoutInflater inflater;
    private SectionedEntityAdapter.ItemClickListener listener;
    private Context context;
    private int cardHeight;

    /**
     * Selects the category or country card layout, and only matters when AppConfig.premiumEnabled
     * is true.
     */
    private boolean useCategoryLayout;
    private boolean showCounts;

    public SubCategoryAdapter(ArrayList items, Context context, SectionedEntityAdapter.ItemClickListener listener, int height, boolean string, boolean showCount) {
        this.items = items;
        this.context = context;
        useCategoryLayout = string;
        showCounts = showCount;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        cardHeight = height;
    }

    // Counts the label from start to end while it keeps pulsing horizontally
    private void animateCount(int start, int end, final TextView count) {
        ValueAnimator a = ValueAnimator.ofInt(start, end);
        a.setDuration(1500L);
        // The tag holds the animator so the next bind of this view can find and cancel it;
        // R.id.entity_count is only the tag key here.
        count.setTag(R.id.entity_count, a);

        final ObjectAnimator scaleCount = ObjectAnimator.ofFloat(count, View.SCALE_X, 1.0f, 0.3f, 1.0f);
        scaleCount.setDuration(1500L);
        // The pulse repeats until the count animator ends it. Animation.INFINITE is -1, the same
        // value ValueAnimator treats as infinite repeat.
        scaleCount.setRepeatCount(Animation.INFINITE);
        scaleCount.start();

        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame shows the current value with a plus sign; for example, counting from
                // 25 down to 20 shows +25, +24 through +20.
                count.setText("+" + valueAnimator.getAnimatedValue().toString());
            }
        });
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                count.setText("...");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // end() jumps the repeating pulse to its last value, scale 1.0, so the label is
                // left at full width.
                scaleCount.end();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        a.start();
    }

    /**
     * Set by deductPoints and consumed by the next bind of any row whose count is at least 10.
     * That bind starts the animation and clears the flag.
     */
    private boolean animatePending;
    /**
     * The amount subtracted by the last deductPoints call, added back to the new count to give the
     * animation's start value.
     */
    private int pendingDelta = 0;

    private void loadCategoryImage(ImageView target, int position) {
        String catId = ((CategoryItem2) items.get(position)).getCategoryId();
        String path = AppConstants.baseUrl + "category/" + ((CategoryItem2) items.get(position)).getCategoryId();
        ((NavDrawerActivity) context).loadCategoryImage(context, target, catId, path, false);
    }

    public void bindEntity(final SubCategoryViewHolder holder, final int position) {

        // Cancels a count animation left on a recycled view, so it cannot keep writing old numbers
        // into this row's badge.
        Object running = holder.count.getTag(R.id.entity_count);
        if (running instanceof Animator) {
            ((Animator) running).cancel();
            holder.count.setTag(R.id.entity_count, null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });

        if (position < items.size()) {
            try {
                // If loading throws, the same load is tried once more; a second exception escapes
                // the bind.
                loadCategoryImage(holder.image, position);
            } catch (Exception e) {
                e.printStackTrace();
                loadCategoryImage(holder.image, position);
            }

            try {
                holder.name.setText(AppUtils.toTitleCase(((CategoryItem2) items.get(position)).getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (showCounts) {

                if (((CategoryItem2) items.get(position)).isNew()) {
                    holder.count.setVisibility(View.VISIBLE);
                    holder.count.setText("New");
                } else if (((CategoryItem2) items.get(position)).getCount() >= 10) {
                    if (animatePending) {
                        animatePending = false;
                        // The start value is the new count plus the delta, which is the count
                        // before deduction. For example, 30 minus 5 is stored as 25 and animates
                        // from 30 to 25.
                        animateCount((((CategoryItem2) items.get(position)).getCount() + pendingDelta), ((CategoryItem2) items.get(position)).getCount(), holder.count);
                    } else {
                        holder.count.setText("+" + ((CategoryItem2) items.get(position)).getCount());
                    }
                    holder.count.setVisibility(View.VISIBLE);
                } else {
                    holder.count.setVisibility(View.GONE);
                }
            } else {
                holder.count.setVisibility(View.GONE);
            }
        }
        ViewGroup.LayoutParams layoutParams = holder.card.getLayoutParams();
        // Height becomes 1.2 times cardHeight, so 200 gives 240; the cast truncates any fraction.
        layoutParams.height = (int) (cardHeight * 1.2);
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View view = null;
        if (AppConfig.premiumEnabled) {

            if(useCategoryLayout) {
                view = inflater.inflate(R.layout.entity_card_item_subcat_category, parent, false);
            } else {
                view = inflater.inflate(R.layout.entity_card_item_subcat_country, parent, false);
            }



        } else {
            view = inflater.inflate(R.layout.entity_card_item_subcat, parent, false);
        }
        SubCategoryViewHolder viewHolder = new SubCategoryViewHolder(view);


        return viewHolder;
    }

    /**
     * position must be valid. animatePending is set only when the reduced count still shows a
     * badge, so a count of 12 with delta 5 drops to 7, rebinds and just hides the badge.
     */
    public void deductPoints(int position, int delta) {
        pendingDelta = delta;
        ((CategoryItem2) items.get(position)).setCount(
                ((CategoryItem2) items.get(position)).getCount() - delta);
        ((CategoryItem2) items.get(position)).setNew(false);
        animatePending = ((CategoryItem2) items.get(position)).getCount() >= 10;
        notifyItemChanged(position);
    }

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView count;
        public CardView card;
        public ImageView image;

        public SubCategoryViewHolder(android.view.View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.entity_name);
            count = (TextView) view.findViewById(R.id.entity_count);
            card = (CardView) view.findViewById(R.id.cardLayout);
            card.measure(0, 0);
            image = (ImageView) view.findViewById(R.id.entity_image);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindEntity((SubCategoryViewHolder) holder, i);
    }

}
