/*
 * Reports a statistics load: success with the loaded data, or failure with no details.
 */
package com.priviro.services.home.artist.home.report;

import com.priviro.services.model.ProfessionalStats;

/**
 * Result of {@link GraphHelper#getDataFromServer(GraphDataLoadedCallback)}.
 */
interface GraphDataLoadedCallback {

    void success(ProfessionalStats professionalStats);

    void failure();
}
