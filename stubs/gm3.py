"""Stand-in paths of the "gm3" controllers; see econet_server.py."""
# A gm3 device's data (its "data" entry, often a file of its own such as gm3001.json) holds:
# "ver": the device's version clock; "versions": {name: version} for the settingsParamsVer,
# editableParamsVer, currParamsEditsVer and menu*Ver versions the app compares;
# "regType", "controllerID": sent with the screen structure;
# "params": {name: {value?, description, minv?, maxv?, mult, unit?, editType?, valuesStrings?}},
# the settable parameters, shared by the tiles and the menu;
# "screens": [{key, title, icon, rowCount, colCount, tiles: {tileKey: {type, layout, params_display?,
# edit?: param name, show: [{label, param | value, unit?, icon?}, ...]}}}]: a tile's "show"
# entries become its current values "<tileKey>_<n>", "edit" makes the tile editable;
# "menu": [{title, icon, options: [{title, params: [{title, sets?, harm?, param | value, unit?}]}]}]:
# "param" names the parameter a row shows and edits (its ed_key);
# "schedules": {harmIndex: {settings: {type, ...}, enable, active,
# values: [mode][range [[h, m], [h, m], value?]]}}.
import json

from econet_server import handler, find_device  # noqa: F401


def bump(data, *names):
    """Moves the named versions to the next tick of the device's clock."""
    data["ver"] += 1
    for name in names:
        data["versions"][name] = data["ver"]


def shown(data, item):
    """A value as the device shows it: the label of a choice, else the value itself (None while
    the device gives the parameter no value)."""
    if "param" not in item:
        return str(item["value"])
    param = data["params"][item["param"]]
    if "value" not in param:
        return None
    labels = param.get("valuesStrings")
    return labels[param["value"]] if labels else str(param["value"])


def unit(data, item):
    return item.get("unit", data["params"].get(item.get("param"), {}).get("unit"))


def editable(data, name):
    return dict(data["params"][name], name=name)


@handler("/service/getMobileDeviceSysParams", "gm3")
def sys_params(user, query, device):
    data = device["data"]
    reply = {"uid": query["uid"], "settingsParamsVer": data["versions"]["settingsParamsVer"],
             "regType": data["regType"], "controllerID": data["controllerID"]}
    if data.get("screens"):
        reply["paramsStructure"] = [dict(screen, tiles={k: {n: v for n, v in t.items() if n not in ("edit", "show")}
                                                        for k, t in screen["tiles"].items()})
                                    for screen in data["screens"]]
    return 200, reply


@handler("/service/getMobileDeviceParams", "gm3")
def device_params(user, query, device):
    data = device["data"]
    curr = {}
    for screen in data.get("screens", []):
        curr[screen["key"]] = values = {}
        for key, tile in screen["tiles"].items():
            for n, item in enumerate(tile.get("show", [])):
                value = {"label": item["label"], "value": shown(data, item), "unit": unit(data, item),
                         "icon": item.get("icon")}
                values["%s_%d" % (key, n)] = {k: v for k, v in value.items() if v is not None}
    reply = {"uid": query["uid"], "curr": curr}
    reply.update({k: data["versions"][k] for k in ("settingsParamsVer", "editableParamsVer", "currParamsEditsVer")})
    return 200, reply


@handler("/service/getMobileDeviceEditableParams", "gm3")
def device_editable_params(user, query, device):
    data = device["data"]
    edits = {screen["key"]: {k: editable(data, t["edit"]) for k, t in screen["tiles"].items() if "edit" in t}
             for screen in data.get("screens", [])}
    return 200, {"uid": query["uid"], "data": edits, "editableParamsVer": data["versions"]["editableParamsVer"],
                 "currParamsEditsVer": data["versions"]["currParamsEditsVer"]}


@handler("/service/setMobileNewParam", "gm3")
def set_param(user, query, device):
    data = device["data"]
    param = data["params"].get(query.get("newParamName"))
    if param is None:
        return 400, {"error": "unknown parameter"}
    value = float(query["newParamValue"])
    param["value"] = int(value) if value == int(value) and "." not in param["mult"] else value
    bump(data, "editableParamsVer", "currParamsEditsVer", "menuEditableParamsVer")
    return 200, {}


def menu_rows(data):
    for section in data.get("menu", []):
        for option in section["options"]:
            for row in option["params"]:
                yield row


@handler("/service/getETMobileMenuStructure", "gm3")
def menu_structure(user, query, device):
    data = device["data"]
    def row_of(row):
        return {("ed_key" if k == "param" else k): v for k, v in row.items() if k in ("title", "sets", "harm", "param")}
    sections = [dict(section, options=[dict(option, params=[row_of(row) for row in option["params"]])
                                       for option in section["options"]]) for section in data.get("menu", [])]
    return 200, {"menuSettingsVer": data["versions"]["menuSettingsVer"], "data": sections}


@handler("/service/getETMobileMenuCurrParams", "gm3")
def menu_curr_params(user, query, device):
    data = device["data"]
    curr = [[[{k: v for k, v in (("value", shown(data, row)), ("unit", unit(data, row))) if v is not None}
              for row in option["params"]] for option in section["options"]] for section in data.get("menu", [])]
    reply = {"curr": curr}
    reply.update({k: data["versions"][k] for k in ("menuSettingsVer", "menuEditableParamsVer",
                                                   "menuSchedulesStatusVer", "menuSchedulesValuesVer")})
    return 200, reply


@handler("/service/getETMobileMenuEditParams", "gm3")
def menu_edit_params(user, query, device):
    data = device["data"]
    return 200, {"editableParamsVer": data["versions"]["menuEditableParamsVer"],
                 "data": {row["param"]: editable(data, row["param"]) for row in menu_rows(data) if "param" in row}}


@handler("/service/getETMobileSchedulesState", "gm3")
def schedules_state(user, query, device):
    data = device["data"]
    schedules = data.get("schedules", {})
    return 200, {"active": {i: s["active"] for i, s in schedules.items()},
                 "enable": {i: s["enable"] for i, s in schedules.items()},
                 "ver": data["versions"]["menuSchedulesStatusVer"]}


@handler("/service/getETMobileSchedulesValues", "gm3")
def schedules_values(user, query, device):
    data = device["data"]
    return 200, {"ver": data["versions"]["menuSchedulesValuesVer"],
                 "values": {i: s["values"] for i, s in data.get("schedules", {}).items()}}


@handler("/service/getETMobileSchedulesEditSett", "gm3")
def schedules_edit_settings(user, query, device):
    return 200, {"settings": {i: s["settings"] for i, s in device["data"].get("schedules", {}).items()}}


@handler("/service/setETMobileSchedules", "gm3")
def set_schedules(user, query, device):
    """Stores the modes' ranges in the form the values path gives them: an empty range, sent as
    [-1, -1, value?], is kept as [[-1, -1], [-1, -1], value?]."""
    data = device["data"]
    schedule = data.get("schedules", {}).get(query.get("harmid"))
    if schedule is None:
        return 400, {"error": "unknown schedule"}
    schedule["values"] = [[[[-1, -1], [-1, -1]] + r[2:] if r[0] == -1 else r for r in mode]
                          for mode in json.loads(query["values"])]
    bump(data, "menuSchedulesValuesVer")
    return 200, {}
