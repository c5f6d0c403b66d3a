"""Stand-in paths of the "em" (boiler) controllers; see econet_server.py.

A device's data (its entry's "data" in the data file, or the file that names):
  regType, panelsNames, customLabels, remoteMenu  as the service reports them (no regType: locked)
  versions   {"settings": n, "edits": n}; every set value or schedule bumps "edits", reported as
             editableParamsVer, currParamsEditsVer and schedulesParamsVer
  params     {name: {value, type, unit[, edit, minv, maxv, mult, key][, sec, pos, wster]}}, or
             {harm, harmtype, sec, pos} for a schedule row; unit 31 makes mult a dictionary index
  screens    [{key, pageName?, params: [name, ...]}], the pages of the controller screen
  schedules  {"ecomaxSchedules" | "ecosterThermostats": {name: 7 days of 6 ints}}
The alarm paths are answered for every family (a device without a uid gets 404), from:
  alarms     [{"fromDate": text, "toDate": text or null while pending, "code": int, "desc"?: text}]
  alarmNames {"<code>": name}
  versions   {"settings": n} for getMobileDeviceVersions
"""
from econet_server import handler, find_device  # noqa: F401

SCHEDULE_FIELDS = ("sec", "pos", "harm", "harmtype")
PARAM_FIELDS = ("sec", "pos", "value", "mult", "unit", "type", "minv", "maxv", "key", "wster")


def versions(data):
    edits = data["versions"]["edits"]
    return {"settingsParamsVer": str(data["versions"]["settings"]), "editableParamsVer": str(edits),
            "currParamsEditsVer": str(edits)}


def screen_params(data, editable):
    return {name: data["params"][name] for screen in data["screens"] for name in screen["params"]
            if data["params"][name].get("edit", False) == editable}


@handler("/service/getMobileDeviceSysParams", "em")
def sys_params(user, query, device):
    data = device["data"]
    structure = []
    for screen in data["screens"]:
        page = {"key": screen["key"], "data": {name: {"type": data["params"][name]["type"], "unit": data["params"][name]["unit"]}
                                               for name in screen["params"]}}
        if "pageName" in screen:
            page["pageName"] = screen["pageName"]
        structure.append(page)
    reply = {"uid": query["uid"], "paramsStructure": structure, "settingsParamsVer": versions(data)["settingsParamsVer"]}
    for field in ("regType", "panelsNames", "remoteMenu"):
        if field in data:
            reply[field] = data[field]
    return 200, reply


@handler("/service/getMobileDeviceParams", "em")
def device_params(user, query, device):
    data = device["data"]
    curr = {name: param["value"] for name, param in screen_params(data, False).items()}
    return 200, dict(versions(data), uid=query["uid"], curr=curr)


@handler("/service/getMobileDeviceEditableParams", "em")
def editable_params(user, query, device):
    data = device["data"]
    editable = {name: {field: param[field] for field in ("minv", "maxv", "mult", "unit", "value", "key") if field in param}
                for name, param in screen_params(data, True).items()}
    return 200, dict(versions(data), uid=query["uid"], data=editable)


def set_value(data, name, text):
    param = data["params"].get(name)
    if param is None or not param.get("edit"):
        return 400, {"error": "not_editable"}
    value = float(text) if "." in param["mult"] else int(float(text))
    if not param["minv"] <= value <= param["maxv"]:
        return 400, {"error": "out_of_range"}
    param["value"] = value
    data["versions"]["edits"] += 1
    return 200, {"paramName": name, "value": value}


@handler("/service/setMobileNewParam", "em")
def set_param(user, query, device):
    return set_value(device["data"], query["newParamName"], query["newParamValue"])


@handler("/service/setMobileRmCurrNewParam", "em")
def set_param_by_key(user, query, device):
    params = device["data"]["params"]
    names = [name for name, param in params.items() if param.get("key") == query["newParamKey"]]
    return set_value(device["data"], names[0] if names else None, query["newParamValue"])


def listed_params(data, query):
    sections = query.get("sections")
    wanted = None if not sections else {int(s) for s in sections.split(",")}
    return {name: param for name, param in data["params"].items()
            if "sec" in param and (wanted is None or param["sec"] in wanted)}


@handler("/service/getMobileDeviceAllParams", "em")
def all_params(user, query, device):
    data = device["data"]
    listed = {}
    for name, param in listed_params(data, query).items():
        if param.get("harm"):
            listed[name] = {field: param[field] for field in SCHEDULE_FIELDS}
        else:
            listed[name] = {field: param[field] for field in PARAM_FIELDS if field in param}
            listed[name]["edit"] = param.get("edit", False)
    reply = dict(versions(data), uid=query["uid"], data=listed, sections=sorted({p["sec"] for p in listed.values()}))
    if "customLabels" in data:
        reply["customLabels"] = data["customLabels"]
    return 200, reply


def listed_values(query, device, editable):
    data = device["data"]
    values = {name: {"value": param["value"]} for name, param in listed_params(data, query).items()
              if "value" in param and param.get("edit", False) == editable}
    return 200, dict(versions(data), uid=query["uid"], data=values)


@handler("/service/getMobileDeviceAllCurrentParams", "em")
def all_current_params(user, query, device):
    return listed_values(query, device, False)


@handler("/service/getMobileDeviceAllEditableParams", "em")
def all_editable_params(user, query, device):
    return listed_values(query, device, True)


@handler("/service/getMobileSchedules", "em")
def schedules(user, query, device):
    data = device["data"]
    return 200, {"schedules": data.get("schedules", {}), "schedulesParamsVer": str(data["versions"]["edits"])}


@handler("/service/setMobileSchedules", "em")
def set_schedule(user, query, device):
    """The week arrives as 42 comma-separated numbers: the app's encoding drops the brackets."""
    data = device["data"]
    week = [int(v) for v in query["values"].split(",")]
    table = data.get("schedules", {}).get(query["scheduleType"], {})
    if query.get("scheduleDev") not in table or len(week) != 42:
        return 400, {"error": "unknown_schedule"}
    table[query["scheduleDev"]] = [week[day * 6:day * 6 + 6] for day in range(7)]
    data["versions"]["edits"] += 1
    return 200, {"scheduleDev": query["scheduleDev"]}


@handler("/service/getMobileDeviceAlarms")
def alarms(user, query, device):
    if device is None:
        return 404, None
    return 200, device["data"].get("alarms", [])


@handler("/service/mobileRmAlarmsNames")
def alarm_names(user, query, device):
    if device is None:
        return 404, None
    return 200, {"data": device["data"].get("alarmNames", {})}


@handler("/service/getMobileDeviceVersions")
def device_versions(user, query, device):
    """The app asks without a uid (DeviceAlarmsActivity), so mostly there is no device to tell of."""
    if device is None:
        return 404, None
    return 200, {"settingsParamsVer": str(device["data"].get("versions", {}).get("settings", 0))}
