package com.philips.bluray.ti;

import javax.tv.service.SIRequest;

public class SIRequestImpl implements SIRequest {

    // You can currently not cancel a request yet
    public boolean cancel() {
        // Requests cannot be withdrawn; cancel always reports false.
        return false;
    }
}
