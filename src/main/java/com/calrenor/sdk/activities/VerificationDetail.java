/*
 * Shows one signature verification result, taken from ObjectStash under
 * "key_verification_to_details"; when nothing of the right type is there, it shows a message and
 * finishes. showVerification fills in the signer photo, the status badge and text, and the signer
 * name. It also builds a ListView of label/value rows as LegalEntity objects. Rows are gathered in
 * three groups: general rows such as field, reason, location, contact and time go first. Then come
 * signature rows under a disabled header, and certificate rows under another disabled header.
 * Colours come from DocumentManager's level colours.
 */
package com.calrenor.sdk.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.adapters.LegalEntityAdapter;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.imageloader.ImageLoader;
import com.calrenor.sdk.models.LegalEntity;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class VerificationDetail extends AuthenticatedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.layoutVerificationDetail);
        setupToolbar(getString(StringIds.titleVerificationDetail), true);

        // VerificationList stores the tapped Verification under this same key just before starting
        // this screen. A missing value or one of another type becomes null through the instanceof
        // check.
        Object verfication = ObjectStash.getInstance().take("key_verification_to_details");
        VerificationResponse.Verification verification = verfication instanceof VerificationResponse.Verification ? (VerificationResponse.Verification) verfication : null;

        if (verification != null) {
            showVerification(verification);
        } else {
            // finish runs right after the message, so no views are filled in.
            showMessage("Oops! Verification result does not exist");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen but still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the three known permission codes to localized strings; null and any other code give "".
     * For example, "NO_CHANGES_ALLOWED" becomes the permissionNoChanges text, while an unknown
     * code gives "" and showVerification hides the row.
     */
    public String translatePermission(String certifyPermission) {
        if (certifyPermission == null) {
            return "";
        }
        String permission = null;
        switch (certifyPermission) {
            case "FORM_FILLING_WITH_ANNOTATIONS_ALLOWED":
                permission = getString(StringIds.permissionFormFillingWithAnnotations);
                break;
            case "NO_CHANGES_ALLOWED":
                permission = getString(StringIds.permissionNoChanges);
                break;
            case "FORM_FILLING_ALLOWED":
                permission = getString(StringIds.permissionFormFilling);
                break;
            default:
                permission = "";
        }

        return permission;
    }

    public void showVerification(VerificationResponse.Verification verification) {

        ArrayList<LegalEntity> verificationDetails = new ArrayList<>();
        List<LegalEntity> signatureDetails = new ArrayList<>();
        List<LegalEntity> certificateDetails = new ArrayList<>();

        // signatureStatus and signingReason are dereferenced below without null checks, so the
        // response must supply both.
        String signatureStatus = verification.getSignatureStatus();
        String signerName = verification.getSignerName();
        String signingReason = verification.getSigningReason();
        String contactInfo = verification.getContactInformation();
        String signingLocation = verification.getSigningLocation();
        String signingTime = verification.getSigningTime();
        boolean ltv = verification.isLtv();
        boolean qualified = verification.isQualified();
        boolean certified = verification.isCertified();
        String timestampAt = verification.getTimestampAt();
        String timestampBy = verification.getTimestampAuthority();
        String subjectDn = verification.getSubjectDn();
        String issuerDn = verification.getIssuerDn();
        String validFrom = verification.getCertValidFrom();
        String validTo = verification.getCertValidTo();
        String signatureType = verification.getSignatureType();
        String signatureAlgo = verification.getSignatureAlgorithm();
        String fieldName = verification.getFieldName();
        String certifyPermission = verification.getCertifyPermission();


        String display = verification.getDisplay();
        String leiNumber = verification.getLeiNumber();
        String leiRole = verification.getLeiRole();

        //Signer photo.
        final CircularImageView imgView = findViewById(ResourceIds.signerPhoto);
        ImageLoader loader = new ImageLoader(this);
        // The photo URL is tried first, and the listener decides what shows when that load fails.
        loader.displayImageWithListener(verification.getSignerPhotoUrl(), imgView, this, true, new ImageLoader.ImageLoadListener() {

            @Override
            public void onError() {
                // Without a photo from its URL, the one decoded from the verification is shown.
                if (verification.getSignerPhoto() != null) {
                    imgView.setImageBitmap(verification.getSignerPhoto());
                    return;
                }
                // The placeholder is used only when neither the URL nor the decoded bitmap gives
                // an image.
                imgView.setImageResource(DrawableIds.placeholderUser);
            }

            @Override
            public void onBitmapLoaded(Bitmap loadedImage) {
                imgView.setImageBitmap(loadedImage);
            }
        });

        TextView signerTxt = findViewById(ResourceIds.signerName);

        TextView certifyPermissionTxt = findViewById(ResourceIds.certifyPermission);
        // An empty translation hides the permission text view instead of showing blank text.
        certifyPermission = translatePermission(certifyPermission);
        if (certifyPermission.isEmpty()) {
            certifyPermissionTxt.setVisibility(View.GONE);
        } else {
            certifyPermissionTxt.setText(certifyPermission);
        }

        TextView statusTxt = findViewById(ResourceIds.signatureStatus);
        ImageView statusImg = findViewById(ResourceIds.statusIcon);

        // Only "valid", compared ignoring case, counts as valid; any other status takes the
        // invalid branch. A valid, uncertified signature changes the badge and colour but not the
        // status text.
        boolean valid = signatureStatus.equalsIgnoreCase("valid");
        if (valid) {

            if (certified) {
                statusTxt.setText(getString(StringIds.certifiedSignature));
                statusImg.setImageResource(DrawableIds.badgeCertified);
            } else {
                statusImg.setImageResource(DrawableIds.badgeValid);
            }

            SdkUtils.setImageColorFilter(statusImg, DocumentManager.getLevelOneColor(), this);
            statusTxt.setTextColor(DocumentManager.getLevelTwoColor());
        } else {
            statusTxt.setText(getString(StringIds.invalidSignature));
            statusTxt.setTextColor(DocumentManager.getLevelThreeColor());
            statusImg.setImageResource(DrawableIds.badgeInvalid);

            SdkUtils.setImageColorFilter(statusImg, DocumentManager.getLevelThreeColor(), this);
        }

        //Trying to extract only the CN part.
        try {
            // Only the first comma-separated part is searched. For example, "CN=Sample
            // Signer,O=Org" gives "Sample Signer", while "O=Org,CN=X" has no "CN=" in its first
            // part and is kept whole. Any exception, such as a null name, leaves signerName as it
            // was.
            String[] dn = signerName.split(",");
            int index = dn[0].indexOf("CN=");
            if (index != -1) {
                signerName = dn[0].substring(index + 3);
            }
        } catch (Exception ignored) {
        }

        signerTxt.setText(signerName);

        //If the signature is invisible, it is mentioned in the display value.
        //That's why we concat field name and the invisible label.

        LegalEntity fieldEntity = new LegalEntity();
        fieldEntity.setLabel(getString(StringIds.fieldLabel));

        // Null and -1 both mean no page. For example, field "Sig1" on page 2 becomes "Sig1", then
        // the page label, then "2".
        if (verification.getPageNumber() != null && verification.getPageNumber() != -1) {
            fieldName += " " + getString(StringIds.pageLabel) + " " + verification.getPageNumber();
        }

        // Matches either the raw "INVISIBLE" or the localized invisible label. For example, "Sig1
        // Page 2" becomes "Sig1 Page 2 (Invisible)", using the label text.
        if (display != null && (display.equalsIgnoreCase("INVISIBLE") || display.equalsIgnoreCase(getString(StringIds.invisibleLabel)))) {
            fieldName = String.format("%s (%s)", fieldName, getString(StringIds.invisibleLabel));
        }

        fieldEntity.setValue(fieldName);
        // The field row is always the first row of the list.
        verificationDetails.add(fieldEntity);

        // A reason of "-" is treated as no reason, and no row is added.
        if (!signingReason.isEmpty() && !signingReason.equalsIgnoreCase("-")) {
            LegalEntity reasonEntity = new LegalEntity();
            reasonEntity.setLabel(getString(StringIds.signingReasonLabel));
            reasonEntity.setValue(signingReason);
            verificationDetails.add(reasonEntity);
        }

        if (signingLocation != null && !signingLocation.isEmpty()) {
            LegalEntity signingLocationEntity = new LegalEntity();
            signingLocationEntity.setLabel(getString(StringIds.signingLocationLabel));
            signingLocationEntity.setValue(signingLocation);
            verificationDetails.add(signingLocationEntity);
        }

        if (contactInfo != null && !contactInfo.isEmpty()) {
            LegalEntity contactInfoEntity = new LegalEntity();
            contactInfoEntity.setLabel(getString(StringIds.contactInfoLabel));
            contactInfoEntity.setValue(contactInfo);
            verificationDetails.add(contactInfoEntity);
        }

        if (signingTime != null && !signingTime.isEmpty()) {
            LegalEntity signingTimeEntity = new LegalEntity();
            signingTimeEntity.setLabel(getString(StringIds.signingTimeLabel));
            signingTimeEntity.setValue(signingTime);
            verificationDetails.add(signingTimeEntity);
        }

        // These signature rows go to signatureDetails, so they appear under the signature header,
        // not with the general rows.
        if (signatureType != null && !signatureType.isEmpty()) {
            LegalEntity signatureTypeEntity = new LegalEntity();
            signatureTypeEntity.setLabel(getString(StringIds.signatureTypeLabel));
            signatureTypeEntity.setValue(signatureType);
            signatureDetails.add(signatureTypeEntity);
        }

        if (signatureAlgo != null && !signatureAlgo.isEmpty()) {
            LegalEntity signatureAlgoEntity = new LegalEntity();
            signatureAlgoEntity.setLabel(getString(StringIds.signatureAlgorithmLabel));
            signatureAlgoEntity.setValue(signatureAlgo);
            signatureDetails.add(signatureAlgoEntity);
        }

        // The LTV row is always added, as yes or no, while the qualified row appears only when
        // qualified is true.
        LegalEntity ltvEntity = new LegalEntity();
        ltvEntity.setLabel(getString(StringIds.ltvLabel));
        if (ltv) {
            ltvEntity.setValue(getString(StringIds.yes));
        } else {
            ltvEntity.setValue(getString(StringIds.no));
        }
        signatureDetails.add(ltvEntity);

        if (qualified) {
            LegalEntity qualifiedEntity = new LegalEntity();
            qualifiedEntity.setLabel(getString(StringIds.qualifiedLabel));
            qualifiedEntity.setValue(getString(StringIds.yes));
            signatureDetails.add(qualifiedEntity);
        }

        // The timestamp and authority rows are always added, showing the not-available text when
        // the value is null or empty.
        LegalEntity timestampEntity = new LegalEntity();
        timestampEntity.setLabel(getString(StringIds.timestampLabel));
        if (timestampAt != null && !timestampAt.isEmpty()) {
            timestampEntity.setValue(timestampAt);
        } else {
            timestampEntity.setValue(getString(StringIds.notAvailable));
        }
        signatureDetails.add(timestampEntity);

        LegalEntity timestampByEntity = new LegalEntity();
        timestampByEntity.setLabel(getString(StringIds.timestampAuthorityLabel));
        if (timestampBy != null && !timestampBy.isEmpty()) {
            timestampByEntity.setValue(timestampBy);
        } else {
            timestampByEntity.setValue(getString(StringIds.notAvailable));
        }
        signatureDetails.add(timestampByEntity);

        if (verification.getSignatureApplication() != null && !verification.getSignatureApplication().isEmpty()) {
            LegalEntity signatureApplicationEntity = new LegalEntity();
            signatureApplicationEntity.setLabel(getString(StringIds.signatureApplicationLabel));
            signatureApplicationEntity.setValue(verification.getSignatureApplication());
            signatureDetails.add(signatureApplicationEntity);
        }

        // Always true here, because the LTV and both timestamp rows were added unconditionally;
        // the header is a disabled entry placed before the group.
        if (!signatureDetails.isEmpty()) {
            LegalEntity signatureDetailsHeader = new LegalEntity();
            signatureDetailsHeader.setLabel(getString(StringIds.signatureDetailsHeader));
            signatureDetailsHeader.setEnabled(false);
            verificationDetails.add(signatureDetailsHeader);
            verificationDetails.addAll(signatureDetails);
        }

        // Each certificate row is added only for a non-null, non-empty value, so this group can
        // end up empty.
        if (subjectDn != null && !subjectDn.isEmpty()) {
            LegalEntity subjectDnEntity = new LegalEntity();
            subjectDnEntity.setLabel(getString(StringIds.subjectLabel));
            subjectDnEntity.setValue(verification.getSignerName());
            certificateDetails.add(subjectDnEntity);
        }

        if (issuerDn != null && !issuerDn.isEmpty()) {
            LegalEntity issuerDnEntity = new LegalEntity();
            issuerDnEntity.setLabel(getString(StringIds.issuerLabel));
            issuerDnEntity.setValue(issuerDn);
            certificateDetails.add(issuerDnEntity);
        }

        if (validFrom != null && !validFrom.isEmpty()) {
            LegalEntity validFromEntity = new LegalEntity();
            validFromEntity.setLabel(getString(StringIds.certValidFromLabel));
            validFromEntity.setValue(validFrom);
            certificateDetails.add(validFromEntity);
        }

        if (validTo != null && !validTo.isEmpty()) {
            LegalEntity validToEntity = new LegalEntity();
            validToEntity.setLabel(getString(StringIds.certValidToLabel));
            validToEntity.setValue(validTo);
            certificateDetails.add(validToEntity);
        }

        if (leiNumber != null && !leiNumber.isEmpty()) {
            LegalEntity leiNumberEntity = new LegalEntity();
            leiNumberEntity.setLabel(getString(StringIds.leiNumberLabel));
            leiNumberEntity.setValue(leiNumber);
            certificateDetails.add(leiNumberEntity);
        }

        if (leiRole != null && !leiRole.isEmpty()) {
            LegalEntity leiRoleEntity = new LegalEntity();
            leiRoleEntity.setLabel(getString(StringIds.leiRoleLabel));
            leiRoleEntity.setValue(leiRole);
            certificateDetails.add(leiRoleEntity);
        }

        // The certificate header is added only when at least one certificate row exists, so a
        // verification with no certificate data shows no empty section.
        if (!certificateDetails.isEmpty()) {
            LegalEntity certificateHeader = new LegalEntity();
            certificateHeader.setLabel(getString(StringIds.certificateDetailsHeader));
            certificateHeader.setEnabled(false);
            verificationDetails.add(certificateHeader);
            verificationDetails.addAll(certificateDetails);
        }

        // The adapter receives the finished list in display order: general rows, then the
        // signature header and rows, then any certificate header and rows.
        LegalEntityAdapter adapter = new LegalEntityAdapter(this, LayoutIds.layoutVerificationItem, verificationDetails);
        ListView listView = findViewById(ResourceIds.verificationDetailList);
        listView.setAdapter(adapter);
    }
}
