package w2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.data.DataManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Categories offered by the search screen's category spinner (CategoryItem rows): the place
 * categories, then the other categories, as the search covers them all, whatever the language:
 * the categories table holds one name for each. The list is read off the main thread once per
 * language and kept while the screen lives.
 */
public class GlobalSearchViewModel extends ViewModel {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MutableLiveData searchResults;
    private String loadedLanguage;

    public LiveData getSearchResults(final String language) {
        if (searchResults == null || !Objects.equals(loadedLanguage, language)) {
            loadedLanguage = language;
            final MutableLiveData data = new MutableLiveData();
            searchResults = data;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList categories = new ArrayList(DataManager.getInstance().getPlaceCategories());
                    categories.addAll(DataManager.getInstance().getCategories());
                    data.postValue(categories);
                }
            });
        }
        return searchResults;
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
