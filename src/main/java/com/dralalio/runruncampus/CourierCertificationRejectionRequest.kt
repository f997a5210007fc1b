package com.dralalio.runruncampus

data class CourierCertificationRejectionRequest(val reason: String)
