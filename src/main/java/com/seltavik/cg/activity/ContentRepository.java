package com.seltavik.cg.activity;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.data.DatabaseHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * View model of the recipe detail screen. Both lists are read from the recipe database
 * (DatabaseHelper) on a background thread and posted to the LiveData, so observers get them on
 * the main thread. Each LiveData is loaded once per recipe id and kept for the screen's lifetime.
 */
public class ContentRepository extends AndroidViewModel {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MutableLiveData recipeDetail;
    private MutableLiveData reviews;
    private int detailId = -1;
    private int reviewsId = -1;

    public ContentRepository(@NonNull Application application) {
        super(application);
    }

    /**
     * The recipe row (RecipeItem) with the given id, or null when the database has none.
     */
    public LiveData getRecipeDetail(final int recipeId) {
        if (recipeDetail == null || detailId != recipeId) {
            detailId = recipeId;
            final MutableLiveData data = new MutableLiveData();
            recipeDetail = data;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List recipes = DatabaseHelper.getInstance(getApplication()).getRecipes(recipeId);
                    data.postValue(recipes != null && recipes.size() > 0 ? recipes.get(0) : null);
                }
            });
        }
        return recipeDetail;
    }

    /**
     * The ingredient rows of the recipe, shown by the screen's list (RecipeListAdapter).
     */
    public LiveData getReviews(final int recipeId) {
        if (reviews == null || reviewsId != recipeId) {
            reviewsId = recipeId;
            final MutableLiveData data = new MutableLiveData();
            reviews = data;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    data.postValue(DatabaseHelper.getInstance(getApplication()).getIngredients(recipeId));
                }
            });
        }
        return reviews;
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
