// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Account calls: sign-up (validate, verification code, create), log in, get and update the account, phone
 * check, email verification, personas, delete, logout, change password, concessions, app events.
 */
final class AccountEndpoints {

    private final BackendState state;
    private final ObjectMapper mapper;

    AccountEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    // ---- sign-up (no rider asking yet) ----

    /**
     * /account/rider/validate: a new account needs a name and a phone or email that no rider has; a phone must be
     * valid for its country (libphonenumber), else ContactDataInvalid.
     */
    ObjectNode validate(BackendState.Rider rider, JsonNode body) {
        if (text(body.path("name"), "first_name").isBlank()) {
            throw new Refusal(400, "InvalidRequest", "first_name is required", "Please enter your first name", null);
        }
        JsonNode contact = Refusal.require(body, "contact");
        String phone = text(contact, "phone");
        if (!phone.isEmpty() && !validPhone(e164(phone, text(contact.path("phone_details"), "country_phone_code")))) {
            throw new Refusal(400, "ContactDataInvalid", "phone " + phone + " is not valid for its country",
                    "This phone number is not valid. Check it and try again", null);
        }
        checkContactFree(contact, null);
        ObjectNode answer = uuid("validate-" + state.riders.size());
        answer.put("should_verify_phone", !text(contact, "phone").isEmpty());
        answer.put("billing_type", state.signUpBillingType);
        return answer;
    }

    /** /account/rider/verification/send: makes a code for the phone (E.164) and records it as sent (SMS or CALL). */
    ObjectNode sendVerification(BackendState.Rider rider, JsonNode body) {
        String phone = e164(Refusal.requireText(body, "phone_number"), text(body, "country_phone_code"));
        String kind = Refusal.requireText(body, "verification_type");
        state.codes.put(phone, String.format("%04d", state.ids.incrementAndGet() % 10000));
        state.sent.add(new BackendState.Sent(kind, phone));
        ObjectNode answer = uuid("verification-" + state.sent.size());
        answer.put("success", true);
        return answer;
    }

    /**
     * /account/rider/create: stores a rider from rider_info (name, contact, password) and answers its
     * identity (a fresh token) and account; a phone or email some rider has is AccountExistsError; a phone
     * needs the code last sent to it.
     */
    ObjectNode create(BackendState.Rider asking, JsonNode body) {
        JsonNode info = Refusal.require(body, "rider_info");
        JsonNode name = Refusal.require(info, "name");
        Refusal.requireText(name, "first_name");
        ObjectNode contact = withE164(Refusal.require(info, "contact"));
        String password = Refusal.requireText(info, "password");
        checkContactFree(contact, null);
        String phone = text(contact, "phone");
        if (!phone.isEmpty() && !text(info, "verification_code").equals(state.codes.get(phone))) {
            throw new Refusal(400, "PhoneVerificationGeneralError", "wrong verification code for " + phone,
                    "The code is wrong. Check the SMS and try again", null);
        }
        state.codes.remove(phone);
        BackendState.Rider rider = state.addRider("rider", password);
        rider.profile = mapper.createObjectNode();
        rider.profile.set("name", name.deepCopy());
        rider.profile.set("contact", contact);
        JsonNode consent = info.path("form_data");
        if (consent.isObject()) consent.fields().forEachRemaining(e -> rider.consent.put(e.getKey(), e.getValue().asText()));
        ObjectNode answer = uuid("create-" + rider.id);
        answer.set("who_am_i", identity(rider));
        answer.set("rider_account", account(rider));
        answer.put("message", "Welcome, " + name.path("first_name").asText());
        return answer;
    }

    /**
     * /account/rider/login: the stored, not deleted rider with this phone (in E.164) or email
     * and password gets a fresh token; anyone else is AuthError.
     */
    ObjectNode login(BackendState.Rider asking, JsonNode body) {
        JsonNode contact = Refusal.require(body, "contact");
        String password = Refusal.requireText(body, "password");
        String phone = text(contact, "phone").isEmpty() ? ""
                : e164(text(contact, "phone"), text(contact.path("phone_details"), "country_phone_code"));
        String email = text(contact, "email");
        if (phone.isEmpty() && email.isEmpty()) throw Refusal.missing("phone");
        for (BackendState.Rider rider : state.riders.values()) {
            JsonNode theirs = contact(rider);
            boolean same = phone.isEmpty() ? email.equalsIgnoreCase(text(theirs, "email"))
                    : phone.equals(text(theirs, "phone"));
            if (same && !rider.deleted && password.equals(rider.password)) {
                rider.token = state.newToken(rider.id);
                ObjectNode answer = uuid("login-" + rider.id);
                answer.set("who_am_i", identity(rider));
                return answer;
            }
        }
        String wrong = "Wrong phone, email or password";
        throw new Refusal(401, "AuthError", wrong, wrong, null);
    }

    // ---- the rider's account ----

    /** /account/rider/get: the stored account, the rider's consent and the concession settings' titles. */
    ObjectNode get(BackendState.Rider rider, JsonNode body) {
        ObjectNode answer = uuid("account-" + rider.id);
        answer.set("rider_account", account(rider));
        answer.set("personas", personas(rider, "").get("personas"));
        // The rider's consent as chosen at sign-up or changed since (consent key -> GRANTED or REJECTED).
        answer.set("rider_consent", mapper.valueToTree(rider.consent));
        if (CityEndpoints.wav(state.cities.get(body.path("city_id").asLong(-1)))) {
            answer.putObject("wav_info").put("wav_title", "Wheelchair accessible vehicle")
                    .put("is_wav", rider.profile != null && rider.profile.path("wav_required").asBoolean(false));
        }
        List<String> names = state.subServices.getOrDefault(body.path("city_id").asLong(-1), List.of());
        ArrayNode subServices = names.isEmpty() ? null : answer.putArray("active_sub_services");
        for (String name : names) {
            String type = name.toLowerCase(java.util.Locale.ROOT).replace(' ', '_');
            subServices.addObject().put("name", type).put("type", type).put("display_name", name).put("description", name);
        }
        // The concessions on offer are the profile's special settings.
        if (!state.concessionOffer.isEmpty()) answer.putObject("concession_settings").put("should_show", true)
                .put("menu_title", "Special settings").putObject("concession_activity_titles").put("page_title", "Special settings");
        return answer;
    }

    /** /account/rider/consent/update: keeps the rider's consent (consent key -> GRANTED or REJECTED) as sign-up's choice is kept; answers it. */
    ObjectNode updateConsent(BackendState.Rider rider, JsonNode body) {
        JsonNode consent = Refusal.require(body, "rider_consent");
        consent.fields().forEachRemaining(e -> rider.consent.put(e.getKey(), e.getValue().asText()));
        ObjectNode answer = uuid("consent-" + rider.id + "-" + state.ids.incrementAndGet());
        answer.set("rider_consent", mapper.valueToTree(rider.consent));
        return answer;
    }

    /**
     * /account/rider/update: replaces the profile; another rider's phone or email is AccountExistsError; a new phone
     * needs the code last sent to it.
     */
    ObjectNode update(BackendState.Rider rider, JsonNode body) {
        ObjectNode profile = Refusal.require(body, "rider_profile").deepCopy();
        profile.set("contact", withE164(Refusal.require(profile, "contact")));
        JsonNode contact = profile.get("contact");
        checkContactFree(contact, rider);
        String phone = text(contact, "phone");
        if (!phone.isEmpty() && !phone.equals(text(contact(rider), "phone"))) {
            if (!text(body, "verification_code").equals(state.codes.get(phone))) {
                throw new Refusal(400, "PhoneVerificationGeneralError", "wrong verification code for " + phone,
                        "The code is wrong. Check the SMS and try again", null);
            }
            state.codes.remove(phone);
        }
        if (!text(contact, "email").equals(text(contact(rider), "email"))) rider.emailState = "NOT_VERIFIED";
        rider.profile = profile;
        ObjectNode answer = uuid("update-" + rider.id);
        answer.set("rider_profile", rider.profile.deepCopy());
        answer.put("message", "Profile updated");
        return answer;
    }

    /** /account/rider/phone/validate: a phone no other rider has; verify it unless it is the rider's own. */
    ObjectNode validatePhone(BackendState.Rider rider, JsonNode body) {
        String phone = e164(Refusal.requireText(body, "phone"), "");
        checkContactFree(mapper.createObjectNode().put("phone", phone), rider);
        boolean verify = !phone.equals(text(contact(rider), "phone"));
        ObjectNode answer = uuid("phone-" + rider.id);
        answer.put("should_verify_phone", verify);
        answer.put("message", verify ? "A code will be sent to " + phone : "This is your phone");
        return answer;
    }

    /** /account/rider/email/verification/resend: records the email sent; the state becomes PENDING. */
    ObjectNode resendEmailVerification(BackendState.Rider rider, JsonNode body) {
        String email = text(contact(rider), "email");
        if (email.isEmpty()) throw new Refusal(400, "EmailVerificationError", "rider " + rider.id + " has no email",
                "Add an email first", null);
        state.sent.add(new BackendState.Sent("EMAIL", email));
        rider.emailState = "PENDING";
        ObjectNode answer = uuid("email-" + state.sent.size());
        answer.set("email_verification_state", emailState(rider));
        return answer;
    }

    // ---- personas (the chosen one is listed first) ----

    /** /account/rider/persona/add: stores persona_info under a new id; the answer announces it. */
    ObjectNode addPersona(BackendState.Rider rider, JsonNode body) {
        JsonNode info = Refusal.require(body, "persona_info");
        Refusal.requireText(info, "persona_type");
        long id = state.ids.incrementAndGet();
        ObjectNode persona = info.deepCopy();
        persona.put("persona_id", id);
        rider.personas.put(id, persona);
        if (rider.personas.size() == 1) rider.activePersonaId = id; // a first profile is the chosen one
        ObjectNode answer = personas(rider, "persona-add-" + id);
        answer.put("new_persona_id", id);
        answer.putObject("announcement").put("title", "Business profile added")
                .put("body", "Receipts of its rides go to " + persona.path("email").asText()).putArray("buttons");
        return answer;
    }

    /** /account/rider/persona/update: replaces a stored persona (by its persona_id). */
    ObjectNode updatePersona(BackendState.Rider rider, JsonNode body) {
        JsonNode info = Refusal.require(body, "persona_info");
        long id = persona(rider, Refusal.require(info, "persona_id").asLong());
        rider.personas.put(id, info.deepCopy());
        return personas(rider, "persona-update-" + id);
    }

    /** /account/rider/persona/delete: removes a persona; if it was chosen, none is. */
    ObjectNode deletePersona(BackendState.Rider rider, JsonNode body) {
        long id = persona(rider, Refusal.require(body, "persona_id").asLong());
        rider.personas.remove(id);
        if (Long.valueOf(id).equals(rider.activePersonaId)) rider.activePersonaId = null;
        return personas(rider, "persona-delete-" + id);
    }

    /** /account/rider/persona/choose: makes a persona the active one. */
    ObjectNode choosePersona(BackendState.Rider rider, JsonNode body) {
        long id = persona(rider, Refusal.require(body, "persona_id").asLong());
        rider.activePersonaId = id;
        return personas(rider, "persona-choose-" + id);
    }

    // ---- the rest ----

    /** /account/rider/delete: the account is gone; its identity is refused from now on. */
    ObjectNode delete(BackendState.Rider rider, JsonNode body) {
        rider.deleted = true;
        rider.token = null;
        return uuid("deleted-" + rider.id);
    }

    /** /account/rider/logout: the token is revoked. */
    ObjectNode logout(BackendState.Rider rider, JsonNode body) {
        rider.token = null;
        return uuid("logout-" + rider.id);
    }

    /** /promo_code/redeem: a code of the body's city (its message), once per rider; another is refused with the server's message. */
    ObjectNode redeemPromoCode(BackendState.Rider rider, JsonNode body) {
        String code = Refusal.requireText(body, "promo_code").toUpperCase(java.util.Locale.ROOT);
        BackendState.City city = state.cities.get(body.path("city_id").asLong(-1));
        String credit = city == null ? null : city.promoCodes().get(code);
        if (credit == null) throw new Refusal(400, "InvalidPromoCode", "unknown code " + code, "This promo code is not valid", null);
        if (!rider.promoCodes.add(code)) throw new Refusal(400, "InvalidPromoCode", "used code " + code, "You already used this promo code", null);
        return uuid("promo-" + rider.id + "-" + code).put("message", credit);
    }

    /** /support/actions/list: the help-centre actions of the body's city (none for an unknown city). */
    ObjectNode supportActions(BackendState.Rider rider, JsonNode body) {
        ObjectNode response = uuid("support-actions-" + rider.id);
        ArrayNode actions = response.putArray("actions");
        BackendState.City city = state.cities.get(body.path("city_id").asLong(-1));
        if (city != null) {
            actions.addObject().put("id", "lost-item-" + city.id()).put("title", "I lost an item in " + city.name())
                    .put("url", "https://example.com/" + city.name().toLowerCase(java.util.Locale.ROOT).replace(' ', '-') + "/lost-item");
        }
        return response;
    }

    /** /account/rider/password/change: checks the current password, stores the new one, hands a new token. */
    ObjectNode changePassword(BackendState.Rider rider, JsonNode body) {
        String current = Refusal.requireText(body, "current_password");
        String next = Refusal.requireText(body, "new_password");
        if (!current.equals(rider.password)) {
            throw new Refusal(403, "ContactDataInvalid", "current password does not match",
                    "The current password is wrong", null);
        }
        rider.password = next;
        rider.token = state.newToken(rider.id);
        ObjectNode answer = uuid("password-" + rider.id);
        answer.put("message", "Password changed");
        answer.set("new_identity", identity(rider));
        return answer;
    }

    /** /account/rider/concessions/get: the offer with this rider's settings. */
    ObjectNode getConcessions(BackendState.Rider rider, JsonNode body) {
        checkRiderId(rider, body);
        return concessions(rider, "concessions-" + rider.id);
    }

    /**
     * /account/rider/concessions/set: switches one concession; switching on needs a value for each
     * non-optional field of the concession, of the field's length.
     */
    ObjectNode setConcession(BackendState.Rider rider, JsonNode body) {
        checkRiderId(rider, body);
        String id = Refusal.requireText(body, "concession_id");
        boolean enabled = Refusal.require(body, "is_enabled").asBoolean();
        BackendState.Concession concession = state.concessionOffer.get(id);
        if (concession == null) throw Refusal.of(404, "InvalidRequest", "no concession " + id);
        Map<String, String> given = new LinkedHashMap<>();
        JsonNode fields = body.get("fields");
        if (fields != null && fields.isArray()) {
            for (JsonNode item : fields) item.fields().forEachRemaining(e -> given.put(e.getKey(), e.getValue().asText()));
        }
        if (enabled) {
            for (BackendState.Concession.Field field : concession.fields()) {
                String value = given.get(field.serverKey());
                if (value == null || value.isEmpty()) {
                    if (field.optional()) continue;
                    throw Refusal.missing(field.serverKey());
                }
                if (value.length() < field.minLength() || value.length() > field.maxLength()) {
                    throw new Refusal(400, "ContactDataInvalid", field.serverKey() + " must have "
                            + field.minLength() + ".." + field.maxLength() + " characters", field.title() + " is not valid", null);
                }
            }
        }
        BackendState.ConcessionSetting setting = rider.concessions.computeIfAbsent(id, k -> new BackendState.ConcessionSetting());
        setting.enabled = enabled;
        setting.values.putAll(given);
        return concessions(rider, "concession-" + id + "-" + enabled);
    }

    /** /app/event/send: the event is stored with its type and info. */
    ObjectNode sendAppEvent(BackendState.Rider rider, JsonNode body) {
        String type = Refusal.requireText(body, "event_type");
        JsonNode info = Refusal.require(body, "event_info");
        if (!info.isObject()) throw Refusal.missing("event_info");
        @SuppressWarnings("unchecked")
        Map<String, Object> values = mapper.convertValue(info, Map.class);
        state.events.add(new BackendState.AppEvent(rider.id, type, values));
        return uuid("event-" + state.events.size() + "-" + type);
    }

    ObjectNode identity(BackendState.Rider rider) {
        ObjectNode who = mapper.createObjectNode();
        who.put("id", rider.id);
        who.put("auth_token", rider.token);
        who.put("account_type", rider.accountType);
        return who;
    }

    private ObjectNode concessions(BackendState.Rider rider, String uuid) {
        ObjectNode answer = uuid(uuid);
        ArrayNode list = answer.putArray("concessions_settings");
        for (BackendState.Concession concession : state.concessionOffer.values()) {
            BackendState.ConcessionSetting setting = rider.concessions.get(concession.id());
            ObjectNode item = list.addObject();
            item.put("id", concession.id());
            item.put("name", concession.name());
            item.put("description", concession.description());
            item.put("is_enabled", setting != null && setting.enabled);
            item.put("is_editable", true);
            ArrayNode dynamic = item.putArray("dynamic_fields");
            for (BackendState.Concession.Field field : concession.fields()) {
                ObjectNode f = dynamic.addObject();
                f.put("server_key", field.serverKey());
                f.put("title", field.title());
                f.put("value", setting == null ? null : setting.values.get(field.serverKey()));
                f.put("min_length", field.minLength());
                f.put("max_length", field.maxLength());
                f.put("is_optional", field.optional());
            }
        }
        return answer;
    }

    private ObjectNode account(BackendState.Rider rider) {
        ObjectNode account = mapper.createObjectNode();
        ObjectNode profile = rider.profile == null ? mapper.createObjectNode() : rider.profile.deepCopy();
        profile.put("marketing_toggle_text", "Send me offers and news by email");
        account.set("rider_profile", profile);
        account.put("activated", true);
        account.set("email_verification_state", emailState(rider));
        return account;
    }

    private ObjectNode emailState(BackendState.Rider rider) {
        ObjectNode state = mapper.createObjectNode();
        state.put("state", rider.emailState);
        if (!"VERIFIED".equals(rider.emailState)) state.put("warning_title", "Please verify your email");
        return state;
    }

    private ObjectNode personas(BackendState.Rider rider, String uuid) {
        ObjectNode answer = uuid(uuid);
        ArrayNode list = answer.putArray("personas");
        if (rider.activePersonaId != null) list.add(rider.personas.get(rider.activePersonaId).deepCopy());
        rider.personas.forEach((id, persona) -> {
            if (!id.equals(rider.activePersonaId)) list.add(persona.deepCopy());
        });
        return answer;
    }

    /** The id of a stored persona of the rider, else InvalidPersona. */
    private static long persona(BackendState.Rider rider, long id) {
        if (!rider.personas.containsKey(id)) {
            throw new Refusal(404, "InvalidPersona", "rider " + rider.id + " has no persona " + id, "No such profile", null);
        }
        return id;
    }

    /** A contact needs a phone or an email, neither used by another rider than {@code self}. */
    private void checkContactFree(JsonNode contact, BackendState.Rider self) {
        String phone = text(contact, "phone");
        String email = text(contact, "email");
        if (phone.isEmpty() && email.isEmpty() && self == null) throw Refusal.missing("phone");
        for (BackendState.Rider other : state.riders.values()) {
            if (other == self || other.deleted) continue;
            JsonNode theirs = contact(other);
            boolean samePhone = !phone.isEmpty() && phone.equals(text(theirs, "phone"));
            if (samePhone || (!email.isEmpty() && email.equalsIgnoreCase(text(theirs, "email")))) {
                throw new Refusal(409, "AccountExistsError", (samePhone ? "phone " + phone : "email " + email)
                        + " is in use", "An account with these details exists; log in instead", null);
            }
        }
    }

    /**
     * A copy of the contact with its phone in E.164 (by its phone_details' country code, else as a US number) and
     * phone_details that match it.
     */
    ObjectNode withE164(JsonNode contact) {
        ObjectNode copy = contact.isObject() ? contact.deepCopy() : mapper.createObjectNode();
        String phone = text(contact, "phone");
        if (phone.isEmpty()) return copy;
        String e164 = e164(phone, text(contact.path("phone_details"), "country_phone_code"));
        copy.put("phone", e164);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            int code = util.parse(e164, "US").getCountryCode();
            copy.putObject("phone_details").put("e164_format", e164).put("country_phone_code", "+" + code)
                    .put("iso_country_code", util.getRegionCodeForCountryCode(code));
        } catch (NumberParseException e) {
            copy.putObject("phone_details").put("e164_format", e164);
        }
        return copy;
    }

    /** The phone in E.164 ("(202) 555-0199" with code "1" or "+1", and "+1 202-555-0199", are "+12025550199"). */
    static String e164(String phone, String countryCode) {
        String digits = countryCode.replaceAll("\\D", "");
        String raw = phone.trim().startsWith("+") || digits.isEmpty() ? phone : "+" + digits + phone;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.format(util.parse(raw, "US"), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return phone.replaceAll("[^+\\d]", "");
        }
    }

    /** Whether the phone (E.164) is a valid number of the country its code names. */
    private static boolean validPhone(String e164) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(e164, "US"));
        } catch (NumberParseException e) {
            return false;
        }
    }

    private static JsonNode contact(BackendState.Rider rider) {
        return rider.profile == null ? MissingNode.getInstance() : rider.profile.path("contact");
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.path(field);
        return value.isValueNode() && !value.isNull() ? value.asText() : "";
    }

    /** A rider_id in the body, when given, must be the asking rider's. */
    static void checkRiderId(BackendState.Rider rider, JsonNode body) {
        JsonNode riderId = body.get("rider_id");
        if (riderId != null && !riderId.isNull() && riderId.asLong() != rider.id) {
            throw Refusal.auth("rider " + rider.id + " may not ask for rider " + riderId.asLong());
        }
    }

    private ObjectNode uuid(String uuid) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", uuid);
        return answer;
    }
}
