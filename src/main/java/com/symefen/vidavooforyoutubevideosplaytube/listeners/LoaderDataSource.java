/*
 * Lets a caller supply a loader's data by id and arguments.
 */
package com.symefen.vidavooforyoutubevideosplaytube.listeners;

import android.os.Bundle;

public interface LoaderDataSource {
    Object loadData(int id, Bundle args);
}
